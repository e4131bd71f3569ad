/*
 * Loads the active surveys from the repository when the view model is created and exposes them,
 * along with an optional user-facing message, as StateFlows. loadSurveys runs on viewModelScope: a
 * non-empty result replaces the list, and an empty one clears the list and sets the message.
 */
package com.lannotra.app.ui.survey

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.SurveyEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SurveyListViewModel(private val repository: Repository) : ViewModel() {
    /**
     * Starts empty so that collectors have a value before the repository call returns.
     */
    private val _surveys = MutableStateFlow<List<SurveyEntity>>(emptyList())
    val surveys: StateFlow<List<SurveyEntity>> = _surveys

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    init {
        loadSurveys()
    }

    /**
     * Public, so it can be called again to reload. Each call launches its own coroutine, and the
     * message is only ever set here, never cleared.
     */
    fun loadSurveys() {
        Log.d("SurveyListViewModel", "loadSurveys called")
        viewModelScope.launch {
            val local = repository.getActiveSurveys()
            Log.d("SurveyListViewModel", "Active local surveys available: ${local.size}")
            
            if (local.isNotEmpty()) {
                _surveys.value = local
                Log.d("SurveyListViewModel", "Using ${local.size} active local surveys")
            } else {
                Log.d("SurveyListViewModel", "No active local surveys available")
                _surveys.value = emptyList()
                // A StateFlow does not re-emit a value equal to its current one, so a second empty
                // load sets the same text and triggers no new toast.
                _message.value = "Tidak ada survei aktif. Tekan Sinkronisasi Survey atau periksa status survei."
            }
        }
    }
}
