/*
 * Creates the app's screen view models from one shared repository and preferences manager, so
 * ViewModelProvider can build view models that need constructor arguments. The when branches test
 * the requested class in order, and the first assignable match wins. An unlisted class makes
 * create throw IllegalArgumentException.
 */
package com.lannotra.app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.PreferencesManager
import com.lannotra.app.ui.dashboard.DashboardViewModel
import com.lannotra.app.ui.history.HistoryViewModel
import com.lannotra.app.ui.interview.InterviewPrepareViewModel
import com.lannotra.app.ui.interview.InterviewViewModel
import com.lannotra.app.ui.login.LoginViewModel
import com.lannotra.app.ui.login.RegisterViewModel
import com.lannotra.app.ui.survey.SurveyListViewModel

class ViewModelFactory(
    private val repository: Repository,
    private val preferences: PreferencesManager
) : ViewModelProvider.Factory {
    /**
     * The casts are unchecked because each branch builds a concrete type and returns it as the
     * generic T the caller asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when {
            modelClass.isAssignableFrom(LoginViewModel::class.java) ->
                LoginViewModel(repository, preferences) as T

            modelClass.isAssignableFrom(RegisterViewModel::class.java) ->
                RegisterViewModel(repository, preferences) as T

            modelClass.isAssignableFrom(DashboardViewModel::class.java) ->
                DashboardViewModel(repository, preferences) as T

            // From here on only the repository is passed; the login, register and dashboard models
            // above also receive the preferences.
            modelClass.isAssignableFrom(SurveyListViewModel::class.java) ->
                SurveyListViewModel(repository) as T

            modelClass.isAssignableFrom(InterviewPrepareViewModel::class.java) ->
                InterviewPrepareViewModel(repository) as T

            modelClass.isAssignableFrom(InterviewViewModel::class.java) ->
                InterviewViewModel(repository) as T

            modelClass.isAssignableFrom(HistoryViewModel::class.java) ->
                HistoryViewModel(repository) as T

            else -> throw IllegalArgumentException(
                "Unknown ViewModel class: ${modelClass.name}"
            )
        }
}
