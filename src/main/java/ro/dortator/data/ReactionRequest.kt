/*
 * JSON body for the reaction POST, with SerialName mapping trackId and deviceId to snake_case
 * keys.
 */
package ro.dortator.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactionRequest(
    @SerialName("track_id")
    val trackId: Int,
    val reaction: ReactionType,
    @SerialName("device_id")
    val deviceId: String,
    val source: String
)
