/*
 * Holds the login screen's state as three StateFlows and runs the login call in viewModelScope, so
 * the call and its state survive the activity being recreated. isLoggedIn reads the stored session
 * once. login sets loading, calls the repository, then saves the session on success or posts an
 * error text, and finally clears loading.
 */
package com.lannotra.app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.PreferencesManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LoginViewModel(
    private val repository: Repository,
    private val preferences: PreferencesManager
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _loggedIn = MutableStateFlow(false)
    val loggedIn: StateFlow<Boolean> = _loggedIn

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    suspend fun isLoggedIn(): Boolean = preferences.sessionData.first().isLoggedIn

    fun login(username: String, password: String) {
        viewModelScope.launch {
            // Cleared first so that the same error after a retry shows its toast again.
            _message.value = null
            _isLoading.value = true
            repository.login(username, password)
                .onSuccess { response ->
                    repository.saveUserSession(response.token, response.user_id, response.username, response.name)
                    _loggedIn.value = true
                }
                .onFailure { error ->
                    _message.value = error.message ?: "Login gagal"
                }
            _isLoading.value = false
        }
    }
}
