/*
 * Provides the shared glass look: a rounded translucent card modifier, a circular play/pause icon
 * button and a two-box progress bar. None of these hold state. The caller passes isPlaying and
 * progress on every recomposition and decides what onClick does.
 */
package ro.dortator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A single shape serves both clip and border, so the outline matches the clipped corners.
 */
private val cardShape = RoundedCornerShape(20.dp)

/** The translucent rounded card behind every panel. */
fun Modifier.glassCardStyle(): Modifier = this
    .clip(cardShape)
    .background(Color.Black.copy(alpha = 0.35f))
    .border(1.dp, Color.White.copy(alpha = 0.2f), cardShape)

/** The round play/pause button: it shows pause while playing and play otherwise. */
@Composable
fun GlassPlayButton(isPlaying: Boolean, onClick: () -> Unit) {
    // The button is clipped before its background is drawn, so the translucent fill stays inside
    // the circle, and the border traces the same circle.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(56.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.15f))
            .border(1.dp, Color.White.copy(alpha = 0.3f), CircleShape)
    ) {
        // The content description changes along with the icon, so tests and screen readers find
        // this button as Pause while playing and as Play otherwise.
        Icon(
            imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription = if (isPlaying) "Pause" else "Play",
            tint = Color.White
        )
    }
}

/** The track's progress bar, filled to [progress] (0..1). */
@Composable
fun GlassProgress(progress: Float, modifier: Modifier = Modifier) {
    // The outer box draws the dim track at whatever size the caller's modifier gives it, rounded
    // into a pill by CircleShape.
    Box(modifier = modifier.clip(CircleShape).background(Color.White.copy(alpha = 0.2f))) {
        // The fill takes that fraction of the track's width. For example, 0.4 fills 40%. Values
        // outside 0..1 are clamped, so 1.3 fills the whole track and -0.2 fills none.
        Box(
            Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .background(Color(0xFFFF9840))
        )
    }
}
