/*
 * A single reaction entry decoded from JSON; only track_id is required, and missing label,
 * reaction or timestamp fields decode as null.
 */
package ro.dortator.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceReactionItem(
    @SerialName("track_id") val trackId: Int,
    @SerialName("track_label") val trackLabel: String? = null,
    val reaction: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
