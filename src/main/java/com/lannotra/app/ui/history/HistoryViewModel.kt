/*
 * Holds the tracking-session history screen's state as three StateFlows: the session list, a busy
 * flag and a nullable status message. The list is loaded from the repository when the view model
 * is created, and again after a successful server update or full sync. Both server operations run
 * in viewModelScope. They set the busy flag first, clear it on every exit path including
 * exceptions, and report the outcome as a message.
 */
package com.lannotra.app.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.TrackingSessionEntity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HistoryViewModel(private val repository: Repository) : ViewModel() {
    
    /**
     * Starts empty, so observers see an empty list until the first load started in init completes.
     */
    private val _history = MutableStateFlow<List<TrackingSessionEntity>>(emptyList())
    val history: StateFlow<List<TrackingSessionEntity>> = _history

    private val _isUpdating = MutableStateFlow(false)
    val isUpdating: StateFlow<Boolean> = _isUpdating

    /**
     * Null means there is no message; updateAllSessions clears it to null at start, while
     * fullSyncAllData sets a start message instead.
     */
    private val _updateMessage = MutableStateFlow<String?>(null)
    val updateMessage: StateFlow<String?> = _updateMessage

    init {
        loadHistory()
    }

    fun loadHistory() {
        viewModelScope.launch {
            _history.value = repository.getHistory()
        }
    }

    fun updateAllSessions() {
        viewModelScope.launch {
            try {
                _isUpdating.value = true
                _updateMessage.value = null
                val result = repository.updateAllSessionsOnServer()
                
                // Cleared before branching so the flag is false whether the Result succeeded or
                // failed; the catch block does the same for thrown exceptions.
                _isUpdating.value = false
                if (result.isSuccess) {
                    _updateMessage.value = "Semua data berhasil diupdate ke server"
                    // loadHistory launches its own coroutine, so the list refresh may finish after
                    // this coroutine ends.
                    loadHistory() // Refresh list
                } else {
                    _updateMessage.value = "Gagal update data: ${result.exceptionOrNull()?.message}"
                }
            } catch (e: Exception) {
                _isUpdating.value = false
                _updateMessage.value = "Error: ${e.message}"
            }
        }
    }

    fun fullSyncAllData() {
        viewModelScope.launch {
            try {
                _isUpdating.value = true
                _updateMessage.value = "Sinkronisasi dimulai..."
                
                // Read the user ID from the stored session
                val userId = try {
                    com.lannotra.app.LannotraApp.getInstance().preferences.sessionData.first().userId
                } catch (e: Exception) {
                    _isUpdating.value = false
                    _updateMessage.value = "Error: Tidak dapat menemukan user ID"
                    // Any failure reading the stored session ends the coroutine here, after
                    // resetting the busy flag, so no sync is attempted without a user ID.
                    return@launch
                }
                
                val result = repository.fullSyncAllSessions(userId)
                
                _isUpdating.value = false
                if (result.isSuccess) {
                    val syncResponse = result.getOrNull()
                    // Falls back to a fixed text when the result value or its message is null.
                    _updateMessage.value = syncResponse?.message ?: "Sinkronisasi selesai"
                    loadHistory() // Refresh list
                } else {
                    _updateMessage.value = "Sinkronisasi gagal: ${result.exceptionOrNull()?.message}"
                }
            } catch (e: Exception) {
                _isUpdating.value = false
                _updateMessage.value = "Error: ${e.message}"
            }
        }
    }
}
