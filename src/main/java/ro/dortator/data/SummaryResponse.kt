/*
 * Decodes a track's like, dislike and total counts, which must be present; an absent device
 * reaction decodes as null.
 */
package ro.dortator.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SummaryResponse(
    @SerialName("track_id") val trackId: Int,
    val likes: Int,
    val dislikes: Int,
    val total: Int,
    @SerialName("device_reaction") val deviceReaction: ReactionType? = null,
)
