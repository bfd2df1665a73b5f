/*
 * Serializable now-playing payload; absent duration or elapsed fields decode as zero.
 */
package ro.dortator.data

import kotlinx.serialization.Serializable

@Serializable
data class NowPlayingRaw(
    val song: SongRaw?,
    val duration: Long = 0,
    val elapsed: Long = 0,
)
