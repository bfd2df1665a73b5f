/*
 * Current-track details; defaults describe a generic stream: no track id, zero times, reactions
 * off.
 */
package ro.dortator.data

data class NowPlayingInfo(
    val title: String = "Live Stream",
    val artist: String = "Radio 80’s",
    val year: String? = null,
    val duration: Long = 0L,
    val elapsed: Long = 0L,
    val trackId: Int? = null,
    val canReact: Boolean = false,
)
