/*
 * Models one entry of a liked-tracks ranking, decoded from JSON whose keys are renamed to these
 * properties.
 */
package ro.dortator.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON with missing keys still decodes.
 */
@Serializable
data class TopLikesItem(
    @SerialName("nr") val trackId: Int = 0,
    @SerialName("track_name") val trackLabel: String = "Unknown Track",
    @SerialName("total_likes") val likes: Int = 0,
    val evolution: String? = null
)
