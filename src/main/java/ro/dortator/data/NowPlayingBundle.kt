/*
 * Groups the current track's details with lists of previous and upcoming tracks.
 */
package ro.dortator.data

data class NowPlayingBundle(
    val now: NowPlayingInfo,
    val history: List<TrackItem>,
    val upcoming: List<TrackItem>,
)
