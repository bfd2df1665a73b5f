/*
 * Plain artist and title pair, with no serialization annotations.
 */
package ro.dortator.data

data class TrackItem(
    val artist: String,
    val title: String
)
