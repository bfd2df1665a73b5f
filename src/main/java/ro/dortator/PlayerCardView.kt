/*
 * Draws the player card: a play/pause button, the title, an optional artist line, a progress bar
 * and optional remaining-time text, with a like/dislike row laid over the top-end corner. Playback
 * and reaction values arrive as parameters, and clicks leave through the two callbacks. The
 * reactions-API availability flag is the one value read straight from PlayerViewModel. The
 * reaction row appears only after two seconds of playback on a track that allows reactions, and
 * only while the API is available; it then fades and scales in over 250 ms. ReactionButton draws
 * each button and ignores taps while a reaction is being sent.
 */
package ro.dortator

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import ro.dortator.data.NowPlayingInfo
import ro.dortator.data.ReactionType
import ro.dortator.ui.AppText
import ro.dortator.ui.GlassPlayButton
import ro.dortator.ui.GlassProgress
import ro.dortator.ui.glassCardStyle

@Composable
fun PlayerCardView(
    isPlaying: Boolean,
    nowPlaying: NowPlayingInfo,
    progress: Float,
    timeLeftText: String,
    reactionState: ReactionState,
    onPlayPauseClick: () -> Unit,
    onReactionClick: (ReactionType) -> Unit
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the card shares
    // it with any other caller in that scope instead of creating its own.
    val viewModel: PlayerViewModel = viewModel()
    // The flag is collected only while the lifecycle is at least STARTED, and each change
    // recomposes the card so the reaction row can hide or show.
    val reactionsApiAvailable by viewModel.reactionsApiAvailable.collectAsStateWithLifecycle()

    // ANIMAȚIE INTRARE REACȚII (FADE + SCALE + DELAY)
    var showReactions by remember { mutableStateOf(false) }

    // Când se schimbă melodia sau starea de play, resetăm și reactivăm cu delay
    LaunchedEffect(isPlaying, nowPlaying.canReact) {
        // When either key changes, LaunchedEffect cancels the previous coroutine, and any pending
        // delay with it. The row is hidden first, so every restart begins with a fresh two-second
        // wait. The effect is keyed only on these two values, so a new track with the same
        // isPlaying and canReact does not rerun it.
        showReactions = false
        if (isPlaying && nowPlaying.canReact) {
            delay(2000) // 2 secunde delay
            showReactions = true
        }
    }

    // Both conditions must hold. If the API flag turns false after the delay has finished, the
    // target switches to hidden without touching showReactions.
    val reactionsVisible = showReactions && reactionsApiAvailable

    // On show, alpha runs from 0 to 1 and scale from 0.92 to 1 over 250 ms. On hide, both run
    // back, so the row shrinks while it fades.
    val animAlpha by animateFloatAsState(
        targetValue = if (reactionsVisible) 1f else 0f,
        animationSpec = tween(250),
        label = "reactionsAlpha"
    )
    val animScale by animateFloatAsState(
        targetValue = if (reactionsVisible) 1f else 0.92f,
        animationSpec = tween(250),
        label = "reactionsScale"
    )

    // A Box lets the reaction row sit over the top-end corner of the content row instead of taking
    // up width inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .glassCardStyle(),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            GlassPlayButton(isPlaying, onClick = onPlayPauseClick)

            // weight(1f) gives the column all the width left after the button, so long titles and
            // artists are cut with an ellipsis rather than pushing the layout.
            Column(
                modifier = Modifier.padding(start = 12.dp, top = 22.dp).weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // An empty title falls back to a fixed station name, so this line is always shown.
                AppText(
                    text = nowPlaying.title.ifEmpty { "Radio 80’s – Oldies but Goldies" },
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                if (nowPlaying.artist.isNotEmpty()) {
                    AppText(
                        text = nowPlaying.artist,
                        modifier = Modifier.padding(top = 2.dp),
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 14.sp,
                        lineHeight = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                // Height is applied before padding, so the 12 dp total includes the 5 dp top gap,
                // leaving 7 dp for the bar itself.
                GlassProgress(progress = progress, modifier = Modifier.fillMaxWidth().height(12.dp).padding(top = 5.dp))

                if (timeLeftText.isNotEmpty()) {
                    AppText(
                        text = timeLeftText,
                        modifier = Modifier.align(Alignment.End),
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 12.sp
                    )
                }
            }
        }

        // SECȚIUNEA DE REACȚII
        if (animAlpha > 0.01f) {
            // The row stays composed while alpha is above 0.01. During fade-out it is therefore
            // still on screen even though reactionsVisible is already false, and it is removed
            // only when the fade has almost finished. graphicsLayer applies scale and alpha
            // without a new layout pass.
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 8.dp, end = 12.dp)
                    .graphicsLayer(
                        scaleX = animScale,
                        scaleY = animScale,
                        alpha = animAlpha
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Ascundem butonul opus reacției deja alese
                if (reactionState.myReaction != ReactionType.DISLIKE) {
                    // onClick checks reactionsVisible again because the button can still be tapped
                    // during fade-out. The sending check repeats the guard inside ReactionButton.
                    ReactionButton(
                        type = ReactionType.LIKE,
                        count = reactionState.likeCount,
                        myReaction = reactionState.myReaction,
                        isSending = reactionState.isSendingReaction,
                        onClick = { if (reactionsVisible && !reactionState.isSendingReaction) onReactionClick(ReactionType.LIKE) }
                    )
                }
                // With no reaction chosen, both buttons show. With LIKE chosen, only the like
                // button shows, and with DISLIKE only the dislike button.
                if (reactionState.myReaction != ReactionType.LIKE) {
                    ReactionButton(
                        type = ReactionType.DISLIKE,
                        count = reactionState.dislikeCount,
                        myReaction = reactionState.myReaction,
                        isSending = reactionState.isSendingReaction,
                        onClick = { if (reactionsVisible && !reactionState.isSendingReaction) onReactionClick(ReactionType.DISLIKE) }
                    )
                }
            }
        }
    }
}

/**
 * Shows one reaction icon with its count. A selected button gets a colour specific to its type,
 * used for both the icon and the number.
 */
@Composable
private fun ReactionButton(
    type: ReactionType,
    count: Int,
    myReaction: ReactionType?,
    isSending: Boolean,
    onClick: () -> Unit
) {
    // A when expression with no else branch compiles only if it covers every ReactionType case.
    val icon = when(type) {
        ReactionType.LIKE -> Icons.Filled.ThumbUp
        ReactionType.DISLIKE -> Icons.Filled.ThumbDown
    }

    val isSelected = myReaction == type
    val tint = when {
        isSelected && type == ReactionType.LIKE -> Color(0xFFFF9840)
        isSelected && type == ReactionType.DISLIKE -> Color(0xFFC04000)
        else -> Color.White
    }

    // The interaction source is remembered so it survives recomposition. With indication set to
    // null, the click shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // While sending, the button is disabled and dimmed to 60% opacity.
    Row(
        modifier = Modifier
            // Fără indicație vizuală; dezactivat cât timp se trimite reacția
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !isSending,
                onClick = onClick
            )
            .alpha(if (isSending) 0.6f else 1f),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector = icon, contentDescription = null, Modifier.size(16.dp), tint = tint)
        Spacer(Modifier.width(4.dp))
        AppText(count.toString(), color = tint, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
