/*
 * Holds the top-likes screen's items, loading flag and optional error text.
 */
package ro.dortator

import ro.dortator.data.TopLikesItem

data class TopScreenState(
    val items: List<TopLikesItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
