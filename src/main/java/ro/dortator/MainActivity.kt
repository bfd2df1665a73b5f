/*
 * Hosts the app's single Compose screen: MainActivity sets its content to Radio80sApp inside
 * BackgroundHost, and Radio80sApp stacks a header, the player card, the tabs and the selected
 * tab's content in one column. Player data comes from one PlayerViewModel, whose StateFlows are
 * collected with lifecycle awareness and passed down as plain values, while user actions go back
 * up through remembered lambdas. The selected tab and a zoomed image id are local state; a
 * full-screen overlay drawn above the column shows the image while the id is set, and tapping the
 * overlay clears it.
 */
package ro.dortator

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ro.dortator.data.ReactionType
import ro.dortator.ui.BackgroundHost

/**
 * Main entry point of the Radio 80's Android App.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI comes from the Radio80sApp composable, over the swipeable background.
        setContent { BackgroundHost { Radio80sApp() } }
    }
}

@Composable
fun Radio80sApp() {
    // viewModel() returns the same PlayerViewModel across recompositions and configuration
    // changes, so the player and the polling it owns keep running while the activity is recreated.
    val playerViewModel: PlayerViewModel = viewModel()
    val isPlaying by playerViewModel.isPlaying.collectAsStateWithLifecycle()
    val bundle by playerViewModel.nowPlayingBundle.collectAsStateWithLifecycle()
    val lastError by playerViewModel.lastError.collectAsStateWithLifecycle()
    val progress by playerViewModel.progress.collectAsStateWithLifecycle()
    val timeLeftText by playerViewModel.timeLeftText.collectAsStateWithLifecycle()
    val reactionState by playerViewModel.reactionState.collectAsStateWithLifecycle()

    // Tab and zoom state use remember, not rememberSaveable, so recreating the activity resets
    // them to the Radio tab with no zoomed image.
    var selectedTab by remember { mutableStateOf(MainTab.Radio) }
    // Drawable resource id of the zoomed image; null keeps the overlay hidden.
    var zoomedImageResId by remember { mutableStateOf<Int?>(null) }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent,
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Adds the status bar's inset height so the header starts below the bar when
                // content is drawn under it.
                Spacer(modifier = Modifier.height(WindowInsets.statusBars.asPaddingValues().calculateTopPadding()))
                Spacer(modifier = Modifier.height(16.dp))

                // Header
                HeaderView()

                Spacer(modifier = Modifier.height(16.dp))

                // The callbacks are remembered, keyed on the view model, so children receive the
                // same lambda instance on every recomposition and Compose can skip them when their
                // other inputs are unchanged.
                val onPlayPauseClick = remember(playerViewModel) { { playerViewModel.onPlayPauseClick() } }
                val onReactionClick = remember(playerViewModel) {
                    { reactionType: ReactionType -> playerViewModel.sendReaction(reactionType) }
                }

                // Player
                PlayerCardView(
                    isPlaying = isPlaying,
                    nowPlaying = bundle.now,
                    progress = progress,
                    timeLeftText = timeLeftText,
                    reactionState = reactionState,
                    onPlayPauseClick = onPlayPauseClick,
                    onReactionClick = onReactionClick,
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Tabs
                val onTabSelected = remember { { newTab: MainTab -> selectedTab = newTab } }
                // The tab callback only writes local state; the new value recomposes the when
                // below, which swaps the content.
                TabsView(
                    selectedTab = selectedTab,
                    onTabSelected = onTabSelected,
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Content
                when (selectedTab) {
                    // Only the selected tab's composable is in the composition, so leaving a tab
                    // drops any state it remembered.
                    MainTab.Radio -> RadioView(
                        modifier = Modifier.padding(bottom = 15.dp),
                        nowPlaying = bundle.now,
                        history = bundle.history,
                        upcoming = bundle.upcoming,
                    )
                    MainTab.Likes -> LikesView(
                        modifier = Modifier.padding(bottom = 15.dp),
                    )
                    MainTab.Top -> TopView(
                        modifier = Modifier.padding(bottom = 15.dp),
                    )
                    MainTab.Settings -> {
                        // Only the Settings tab can open the overlay, by passing a drawable id up
                        // through onImageClick.
                        val onImageClick = remember { { imageRes: Int -> zoomedImageResId = imageRes } }
                        SettingsView(
                            modifier = Modifier.padding(bottom = 15.dp),
                            onImageClick = onImageClick,
                        )
                    }
                }
            }

            val onOverlayClose = remember { { zoomedImageResId = null } }
            // Placed after the column inside the Box, so it draws on top of all tab content.
            ZoomableImageOverlay(imageResId = zoomedImageResId, onClose = onOverlayClose)
        }
    }
}

/**
 * Full-screen dimmed overlay for one drawable; it stays in the composition with a null id and
 * fades in or out as the id becomes non-null or null.
 */
@Composable
private fun ZoomableImageOverlay(
    imageResId: Int?,
    onClose: () -> Unit
) {
    AnimatedVisibility(
        visible = imageResId != null,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        val backgroundModifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
        // The click has its own interaction source and no indication, so a tap anywhere on the dim
        // background closes the overlay without a ripple.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = backgroundModifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClose
                ),
            contentAlignment = Alignment.Center
        ) {
            // During the fade-out the id is already null, so the image is skipped and only the dim
            // background fades away.
            imageResId?.let { imageRes ->
                Image(
                    painter = painterResource(imageRes),
                    contentDescription = "Zoomed profile picture",
                    modifier = Modifier
                        .padding(15.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .border(1.dp, Color(0xFFC04000), RoundedCornerShape(22.dp)),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
