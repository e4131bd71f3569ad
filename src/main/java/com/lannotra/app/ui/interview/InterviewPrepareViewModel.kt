/*
 * Holds the chosen survey in a state flow that starts as null. loadSurvey replaces the value, and
 * collectors of survey receive each change.
 */
package com.lannotra.app.ui.interview

import androidx.lifecycle.ViewModel

import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.SurveyEntity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class InterviewPrepareViewModel(private val repository: Repository) : ViewModel() {
    private val _survey = MutableStateFlow<SurveyEntity?>(null)
    val survey: StateFlow<SurveyEntity?> = _survey

    fun loadSurvey(survey: SurveyEntity) {
        _survey.value = survey
    }
}
