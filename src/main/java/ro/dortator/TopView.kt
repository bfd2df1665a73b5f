/*
 * Shows a ranked list of top tracks from TopViewModel's UI state inside a glass-styled card that
 * supports pull-to-refresh. TopView collects uiState with lifecycle awareness and its if-chain
 * picks one body: a spinner, an error panel with retry, an empty message, or a lazy list. The
 * pull-refresh indicator is drawn over whichever body is shown. Pull-to-refresh and the retry
 * button both call loadTopTracks on the same view model, and retry clears the error first.
 * TopTrackRow lays out one entry with its rank, evolution badge, label and like count.
 */
package ro.dortator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ro.dortator.data.TopLikesItem
import ro.dortator.ui.AppText
import ro.dortator.ui.EvolutionBadgeView
import ro.dortator.ui.glassCardStyle

@Composable
fun TopView(modifier: Modifier = Modifier) {
    // viewModel() scopes the instance to the nearest ViewModelStoreOwner, so the loaded state
    // survives recomposition and configuration changes.
    val viewModel: TopViewModel = viewModel()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The refreshing flag is bound to state.isLoading, so the indicator also shows for loads
    // started by the retry button, not only by a pull.
    val pullRefreshState =
        rememberPullRefreshState(
            refreshing = state.isLoading,
            onRefresh = { viewModel.loadTopTracks() },
        )

    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .glassCardStyle()
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces content only when nothing is loaded yet. During a refresh with
        // existing items, the list stays visible and only the top indicator spins. This branch is
        // checked before the error branch, so isLoading true with empty items shows the spinner
        // even if an error is set.
        if (state.isLoading && state.items.isEmpty()) {
            CircularProgressIndicator()
        } else if (state.error != null) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppText(
                    text = "No top available, try again!",
                    color = Color.White.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(12.dp))
                // Clearing the error before reloading lets the next recomposition leave this panel
                // for the spinner or list branch, unless the reload records a new error.
                Button(
                    onClick = {
                        viewModel.clearError()
                        viewModel.loadTopTracks()
                    },
                    modifier = Modifier.wrapContentWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFFF9840),
                            contentColor = Color.White,
                        ),
                ) {
                    AppText("Retry", textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        } else if (state.items.isEmpty()) {
            // This branch is reached only with no items, no error and no load in progress, because
            // a load with empty items is caught by the spinner branch first.
            AppText(
                text = "Top is not available right now.",
                color = Color.White.copy(alpha = 0.7f),
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The header is its own lazy item, so it scrolls with the rows and gets the same
                // 16 dp spacing.
                item {
                    AppText(
                        text = "Top 25 Tracks",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = Color.White,
                    )
                }
                // The rank comes from list position, so index 0 shows "1.". The numbering
                // therefore depends on the order in which state.items arrives.
                itemsIndexed(state.items) { index, item ->
                    TopTrackRow(rank = index + 1, item = item)
                }
            }
        }

        // It is declared last in the Box so it draws above every branch, pinned to the top centre
        // of the card.
        PullRefreshIndicator(
            refreshing = state.isLoading,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
}

@Composable
private fun TopTrackRow(
    rank: Int,
    item: TopLikesItem,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 30 dp width gives "5." and "25." the same space, which keeps badges and labels
        // aligned across rows.
        AppText(
            text = "$rank.",
            modifier = Modifier.width(30.dp),
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        EvolutionBadgeView(item.evolution)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the label all leftover width, which pushes the likes group to the row's
        // right edge.
        AppText(
            text = item.trackLabel,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 14.sp,
        )
        Spacer(Modifier.width(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Default.ThumbUp,
                contentDescription = "Likes",
                modifier =
                    Modifier.graphicsLayer {
                        // The dp value is converted to pixels with the layer's density. A circular
                        // shadow shape with clip false casts a round shadow without cropping the
                        // icon itself.
                        shadowElevation = 8.dp.toPx()
                        shape = CircleShape
                        clip = false
                        ambientShadowColor = Color.Black
                        spotShadowColor = Color.Black
                    },
                tint = Color(0xFFFF9840),
            )
            Spacer(Modifier.width(4.dp))
            AppText(
                item.likes.toString(),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
