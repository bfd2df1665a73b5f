/*
 * Holds the top-likes screen state in a StateFlow and fills it from the remote top-likes call,
 * starting a load once when the view model is created. The screen observes uiState and can call
 * loadTopTracks again to retry, or clearError to dismiss a message.
 */
package ro.dortator

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ro.dortator.data.Radio80sApiClient

class TopViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(TopScreenState())
    val uiState: StateFlow<TopScreenState> = _uiState.asStateFlow()

    init {
        loadTopTracks()
    }

    fun loadTopTracks() {
        // A request already marked in progress is left to finish, and this call then does nothing.
        if (_uiState.value.isLoading) return

        viewModelScope.launch {
            // Clearing the old error here hides a previous failure message while the retry loads.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val newItems = Radio80sApiClient.service.getTopLikes()
                _uiState.update {
                    it.copy(items = newItems, isLoading = false, error = null)
                }
            } catch (e: Exception) {
                // An exception without a message falls back to this fixed text, so error is never
                // null after a failure.
                val message = e.message ?: "Failed to load Top 30"
                _uiState.update { it.copy(isLoading = false, error = message) }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}
