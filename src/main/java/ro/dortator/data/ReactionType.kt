/*
 * Sent as the lowercase string "like" or "dislike" in the reaction body.
 */
package ro.dortator.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ReactionType {
    @SerialName("like")
    LIKE,
    @SerialName("dislike")
    DISLIKE
}
