/*
 * Decodes one song record with kotlinx.serialization; every field has a default, so absent keys
 * give empty strings or null custom fields.
 */
package ro.dortator.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SongRaw(
    val id: String = "",
    val text: String = "",
    val artist: String = "",
    val title: String = "",
    @SerialName("custom_fields") val customFields: Map<String, String?>? = null,
)
