/*
 * Holds this device's reaction history as one LikesScreenState flow and loads it in pages of 20.
 * Creating the view model loads the first page. Each loadLikes call marks the state loading, asks
 * Radio80sApiClient for 20 items starting at currentOffset, then replaces or appends them.
 * clearError only wipes the message.
 */
package ro.dortator

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ro.dortator.data.DeviceIdentity
import ro.dortator.data.Radio80sApiClient

/**
 * Loads the device's reaction history for the Likes screen.
 * Paginates with offset; refresh clears and reloads from the start.
 */
class LikesViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(LikesScreenState())
    val uiState: StateFlow<LikesScreenState> = _uiState.asStateFlow()

    private val deviceId = DeviceIdentity.getId(application.applicationContext)
    /**
     * Number of items already held; it is set to the merged list size after each successful load,
     * so the next page starts right after them.
     */
    private var currentOffset = 0

    init {
        loadLikes(false)
    }

    /** When [fromRefresh], clear items and load from offset 0; otherwise append next page. */
    fun loadLikes(fromRefresh: Boolean) {
        // Drops a call made while a request is in flight, whether it is a refresh or a next-page
        // load.
        if (_uiState.value.isLoading) return
        viewModelScope.launch {
            _uiState.update { state ->
                if (fromRefresh) {
                    // The offset is reset before the request is built, so the fetch below asks for
                    // offset 0, and the old items disappear from the UI at once.
                    currentOffset = 0
                    state.copy(items = emptyList(), canLoadMore = true, isLoading = true, error = null)
                } else {
                    state.copy(isLoading = true, error = null)
                }
            }
            try {
                val response = Radio80sApiClient.service.getMyReactions(
                    deviceId,
                    20,
                    currentOffset,
                )
                val newItems = response.items
                _uiState.update { state ->
                    val merged = if (fromRefresh) newItems else state.items + newItems
                    // Example: 20 items held plus 20 new ones gives offset 40 for the next call;
                    // on refresh the offset is just the new page's size.
                    currentOffset = merged.size
                    // Only an empty page turns canLoadMore off; a short but non-empty page still
                    // allows another load.
                    state.copy(
                        items = merged,
                        isLoading = false,
                        canLoadMore = newItems.isNotEmpty(),
                        error = null,
                    )
                }
            } catch (e: Exception) {
                // For a next-page load, items and offset stay unchanged on failure, so a later
                // call asks for the same page again.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to load likes",
                    )
                }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}
