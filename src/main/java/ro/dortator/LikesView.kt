/*
 * Shows a paged, pull-to-refresh list of this device's reactions to tracks, drawn from the state
 * that LikesViewModel exposes. LikesView checks its cases in a fixed order: a centered spinner on
 * first load, then an error message with Retry, then an empty message, then the list. The list's
 * trailing sentinel item calls loadLikes(fromRefresh = false) to fetch the next page.
 * Pull-to-refresh and Retry call loadLikes(fromRefresh = true) instead. LikeRow draws each
 * DeviceReactionItem as an icon beside two lines of text.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ro.dortator.data.DeviceReactionItem
import ro.dortator.ui.AppText
import ro.dortator.ui.glassCardStyle

@Composable
fun LikesView(modifier: Modifier = Modifier) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the same
    // state holder survives recomposition and configuration changes.
    val vm: LikesViewModel = viewModel()
    // Collection pauses while the lifecycle is below STARTED, so the list is not redrawn off
    // screen.
    val state by vm.uiState.collectAsStateWithLifecycle()

    // The refresh indicator spins only while items are already shown. With an empty list, the
    // centered spinner covers loading instead, e.g. isLoading = true with no items gives false
    // here.
    val isRefreshing = state.isLoading && state.items.isNotEmpty()
    val refreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { vm.loadLikes(fromRefresh = true) }
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .glassCardStyle()
            .fillMaxSize()
            .pullRefresh(refreshState),
        contentAlignment = Alignment.Center
    ) {
        // Branch order decides what wins: loading with no items beats an error, and an error beats
        // the empty message. A failed first load therefore shows Retry rather than "No reactions
        // yet."
        when {
            state.isLoading && state.items.isEmpty() -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            state.error != null -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    AppText(
                        text = "API not available. Try again!",
                        color = Color.White.copy(alpha = 0.7f),
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(12.dp))
                    // This branch is chosen whenever error is non-null, even if items exist, so
                    // the error is cleared before the reload is requested.
                    Button(
                        onClick = {
                            vm.clearError()
                            vm.loadLikes(fromRefresh = true)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9840), contentColor = Color.White),
                        modifier = Modifier.wrapContentWidth()
                    ) { AppText("Retry") }
                }
            }
            state.items.isEmpty() -> AppText("No reactions yet.", color = Color.White.copy(alpha = 0.7f))
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                modifier = Modifier.fillMaxSize()
            ) {
                itemsIndexed(state.items) { _, item -> LikeRow(item) }
                // Composed only once the end of the list shows: asks for the next page.
                if (state.canLoadMore && !state.isLoading) {
                    // Lazy items are composed only when they become visible, so this one acts as a
                    // scroll-to-end trigger.
                    item {
                        Spacer(Modifier.height(1.dp))
                        // The sentinel is removed while isLoading is true, so it cannot start a
                        // second request during a load. When loading ends and the end of the list
                        // is still visible, it re-enters composition and asks for another page.
                        LaunchedEffect(state.items.size) { vm.loadLikes(fromRefresh = false) }
                    }
                }
                // Footer spinner for paging or refreshing while earlier items stay visible.
                if (state.isLoading && state.items.isNotEmpty()) {
                    item { CircularProgressIndicator(Modifier.padding(8.dp).fillMaxWidth()) }
                }
            }
        }

        // Drawn on top of whichever branch is shown, pinned to the top edge.
        PullRefreshIndicator(
            refreshing = isRefreshing && state.items.isNotEmpty(),
            state = refreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

/**
 * Draws one reaction: a tinted thumb icon on the left, with the track label and a reaction/date
 * line stacked on the right. A missing label shows "Unknown Track".
 */
@Composable
private fun LikeRow(item: DeviceReactionItem) {
    // Any reaction other than "like" in any case counts as a dislike: "LIKE" gives a thumbs up,
    // while null gives a thumbs down.
    val like = item.reaction?.equals("like", ignoreCase = true) == true
    val icon = if (like) Icons.Filled.ThumbUp else Icons.Filled.ThumbDown
    val tint = if (like) Color(0xFFFF9840) else Color(0xFFC04000)

    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(imageVector = icon, contentDescription = item.reaction, tint = tint, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.Top) {
            AppText(item.trackLabel ?: "Unknown Track", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // Capitalises only the first character, so "like" becomes "Like". A null reaction
            // stays null and prints as "null" in the string template below.
            val reactionLabel = item.reaction?.replaceFirstChar { it.uppercase() }
            // take(10) keeps at most the first ten characters of createdAt, which is the date part
            // when it is an ISO-8601 timestamp. A null createdAt shows "N/A".
            AppText(
                text = "$reactionLabel • ${item.createdAt?.take(10) ?: "N/A"}",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 12.sp
            )
        }
    }
}
