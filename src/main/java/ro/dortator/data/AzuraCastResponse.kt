/*
 * Maps the snake_case keys of the now-playing JSON reply onto camelCase properties, and each of
 * the three sections may be null.
 */
package ro.dortator.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AzuraCastResponse(
    @SerialName("now_playing") val nowPlaying: NowPlayingRaw?,
    @SerialName("song_history") val songHistory: List<HistoryItemRaw>?,
    @SerialName("playing_next") val playingNext: HistoryItemRaw?
)
