/*
 * A device's reactions decoded from JSON; device_id, total and items have no defaults, so all
 * three must be present.
 */
package ro.dortator.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceReactionsResponse(
    @SerialName("device_id") val deviceId: String,
    val total: Int,
    val items: List<DeviceReactionItem>,
)
