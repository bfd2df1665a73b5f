/*
 * Immutable UI state holding reaction items, a loading flag, a paging flag and an optional error.
 */
package ro.dortator

import ro.dortator.data.DeviceReactionItem

data class LikesScreenState(
    val items: List<DeviceReactionItem> = emptyList(),
    val isLoading: Boolean = false,
    val canLoadMore: Boolean = true,
    val error: String? = null
)
