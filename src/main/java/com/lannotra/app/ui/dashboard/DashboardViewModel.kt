/*
 * Holds the dashboard's state as read-only StateFlows backed by private mutable flows: a display
 * name, pending and sent session counts, a syncing flag and a one-shot message. refresh reloads
 * the name and counts, both at construction and after each sync that completes. syncNow fetches
 * surveys, uploads pending sessions and caches the extra-button menu as JSON, then sets a summary
 * or failure message. The UI should call messageShown after showing a message.
 */
package com.lannotra.app.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.PreferencesManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val repository: Repository,
    private val preferences: PreferencesManager
) : ViewModel() {

    private val _name = MutableStateFlow("")
    val name: StateFlow<String> = _name

    private val _pendingCount = MutableStateFlow(0)
    val pendingCount: StateFlow<Int> = _pendingCount

    private val _sentCount = MutableStateFlow(0)
    val sentCount: StateFlow<Int> = _sentCount

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _name.value = preferences.sessionData.first().name
            _pendingCount.value = repository.getPendingSessions().size
            // Only history entries whose statusKirim is exactly "TERKIRIM" are counted.
            _sentCount.value = repository.getHistory().count { it.statusKirim == "TERKIRIM" }
        }
    }

    /** Called once a message is shown, so a recreated screen does not show it again. */
    fun messageShown() {
        _message.value = null
    }

    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            // onDone runs only after clearSession returns, so if clearSession throws, onDone is
            // never called.
            repository.clearSession()
            onDone()
        }
    }

    fun syncNow() {
        // Returns early while a sync is already in progress.
        if (_isSyncing.value) return
        viewModelScope.launch {
            _isSyncing.value = true
            try {
                val surveys = repository.fetchSurveys()
                // An empty result leaves the stored survey list as it is.
                if (surveys.isNotEmpty()) {
                    repository.storeSurveyList(surveys)
                }
                val activeSurveyCount = surveys.count { it.isActive }
                val syncedIds = repository.syncPendingSessions()
                
                // Fetch more buttons menu and cache it; failures here don't fail the sync
                try {
                    val moreButtons = repository.fetchMoreButtons()
                    if (moreButtons.isNotEmpty()) {
                        val jsonString = Gson().toJson(moreButtons)
                        preferences.saveMoreButtonsJson(jsonString)
                    }
                } catch (e: Exception) {
                }

                // refresh starts its own coroutine, so the counts may update after the message
                // below is set.
                refresh()
                // The first matching case wins; for example, 2 active surveys and 3 synced ids
                // give the combined text with both numbers.
                _message.value = when {
                    surveys.isNotEmpty() && syncedIds.isNotEmpty() ->
                        "Sinkron selesai: $activeSurveyCount survei aktif tersedia, ${syncedIds.size} pendataan terkirim"
                    surveys.isNotEmpty() ->
                        "Sinkron selesai: $activeSurveyCount survei aktif tersedia"
                    syncedIds.isNotEmpty() ->
                        "Sinkron selesai: ${syncedIds.size} pendataan terkirim"
                    else ->
                        "Sinkron selesai, tidak ada data baru"
                }
            } catch (error: Throwable) {
                _message.value = "Sinkron gagal: ${error.message ?: "Periksa koneksi"}"
            } finally {
                // Runs on both success and failure, so the flag is cleared and syncNow can run
                // again.
                _isSyncing.value = false
            }
        }
    }
}
