/*
 * Shows a full-screen background picked from a fixed drawable list behind the caller's content.
 * The user cycles it with horizontal swipes, and the choice is kept across launches. The saved
 * position is read into Compose state and clamped, and each change of that state, plus the first
 * composition, writes it back to SharedPreferences. A drag only sums its movement; the step is
 * decided on release.
 */
package ro.dortator.ui

import android.content.Context
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ro.dortator.R

/* ---------- Painters ---------- */

private fun backgrounds(): List<Int> = listOf(
    R.drawable.exec_night_background,
    R.drawable.radio_background,
    R.drawable.mystic_background,
    R.drawable.crystal_background,
    R.drawable.cold_background,
    R.drawable.clasic_background
)

// Persistență
private const val BG_PREFS = "bg_prefs"
private const val BG_KEY = "bg_index"

/**
 * Returns 0 when nothing is stored; the caller clamps the result, since a stored value may not fit
 * the current list.
 */
private fun loadSavedIndex(ctx: Context) =
    ctx.getSharedPreferences(BG_PREFS, Context.MODE_PRIVATE)
        .getInt(BG_KEY, 0)

/**
 * apply() commits asynchronously, and the IO dispatcher keeps the preferences lookup off the main
 * thread.
 */
private suspend fun saveIndex(ctx: Context, i: Int) = withContext(Dispatchers.IO) {
    ctx.getSharedPreferences(BG_PREFS, Context.MODE_PRIVATE)
        .edit().putInt(BG_KEY, i).apply()
}

/* ---------- Host ---------- */

@Composable
fun BackgroundHost(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val ctx = LocalContext.current
    val bgs = remember { backgrounds() }
    // Clamping keeps bgs[index] in range if the list is now shorter than a stored index.
    var index by remember { mutableStateOf(loadSavedIndex(ctx).coerceIn(0, bgs.lastIndex)) }

    // Salvează când se schimbă
    LaunchedEffect(index) { saveIndex(ctx, index) }

    // Gesturi (drag oriz.)
    val density = LocalDensity.current
    // Minimum net horizontal drag, in pixels, that counts as a swipe.
    val swipeThresholdPx = with(density) { 56.dp.toPx() }
    var dragTotal by remember { mutableStateOf(0f) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // A net left drag (negative total) advances with wraparound, e.g. index 5 of 6
                // goes to 0; a net right drag steps back, so 0 goes to 5. Drags shorter than the
                // threshold change nothing.
                detectHorizontalDragGestures(
                    onDragStart = { dragTotal = 0f },
                    onDragEnd = {
                        if (dragTotal <= -swipeThresholdPx) index = (index + 1) % bgs.size
                        else if (dragTotal >= swipeThresholdPx) index = if (index == 0) bgs.lastIndex else index - 1
                        dragTotal = 0f
                    },
                    onDragCancel = { dragTotal = 0f },
                    onHorizontalDrag = { _, delta -> dragTotal += delta }
                )
            },
        contentAlignment = Alignment.TopStart
    ) {

        // Fades between images whenever the chosen drawable id changes.
        Crossfade(targetState = bgs[index], label = "bgCrossfade") { bg ->
            Image(
                painter = painterResource(bg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // Drawn after the image, so it sits on top of it.
        content()
    }
}
