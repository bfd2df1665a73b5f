/*
 * Serializable record wrapping one history entry's song, which may be null.
 */
package ro.dortator.data

import kotlinx.serialization.Serializable

@Serializable
data class HistoryItemRaw(val song: SongRaw?)
