/*
 * Renders a scrollable card of radio track information in three stacked sections: upcoming tracks,
 * the current track and recently played tracks, with faint dividers between them. RadioView hands
 * each section's body to Section, which lays an icon beside a bold title with the body below the
 * title. TrackRow draws each list entry as "artist - title". An empty list shows a gray "..."
 * placeholder instead of rows. Apart from the remembered scroll position, nothing here holds
 * state; the card redraws from whatever the caller passes.
 */
package ro.dortator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ro.dortator.data.NowPlayingInfo
import ro.dortator.data.TrackItem
import ro.dortator.ui.AppText
import ro.dortator.ui.glassCardStyle

@Composable
fun RadioView(
    modifier: Modifier = Modifier,
    nowPlaying: NowPlayingInfo,
    history: List<TrackItem>,
    upcoming: List<TrackItem>
) {
    // Modifier order matters: the 24dp horizontal padding sits outside the glass card, scrolling
    // happens inside it, and the final 16dp padding belongs to the scrolled content instead of
    // shrinking the card frame.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .glassCardStyle()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Upcoming tracks sit above now playing, so the card reads from future to past going down.
        Section(icon = Icons.Default.SkipNext, title = "Next") {
            if (upcoming.isEmpty()) {
                AppText("...", color = Color.Gray)
            } else {
                // Every item is composed at once with no lazy layout, so long lists depend on the
                // column's vertical scroll.
                upcoming.forEach { TrackRow(it) }
            }
        }

        Divider(modifier = Modifier.padding(vertical = 12.dp), color = Color.White.copy(alpha = 0.2f))

        Section(icon = Icons.Default.MusicNote, title = "Now Playing") {
            // Orange text at 15sp sets the current track apart from the dimmer 14sp list rows.
            AppText(
                "${nowPlaying.artist} - ${nowPlaying.title}",
                color = Color(0xFFFF9840),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Divider(modifier = Modifier.padding(vertical = 12.dp), color = Color.White.copy(alpha = 0.2f))

        Section(icon = Icons.Default.History, title = "Recent") {
            if (history.isEmpty()) {
                AppText("...", color = Color.Gray)
            } else {
                history.forEach { TrackRow(it) }
            }
        }
    }
}

@Composable
private fun Section(
    icon: ImageVector,
    title: String,
    content: @Composable ColumnScope.() -> Unit
) {
    // Top alignment keeps the icon level with the title when the body spans several lines.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // contentDescription reuses the title, so screen readers announce the section name for the
        // icon.
        Icon(
            imageVector = icon,
            contentDescription = title,
            modifier = Modifier.padding(end = 12.dp),
            tint = Color.White.copy(alpha = 0.8f)
        )
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = title,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // The body runs in this Column's scope, so it stacks under the title and is indented
            // past the icon.
            content()
        }
    }
}

@Composable
private fun TrackRow(item: TrackItem) {
    // Uses the same "artist - title" format as the now-playing line, and the 4dp bottom padding
    // spaces consecutive rows.
    AppText(
        text = "${item.artist} - ${item.title}",
        color = Color.White.copy(alpha = 0.8f),
        fontSize = 14.sp,
        modifier = Modifier.padding(bottom = 4.dp)
    )
}
