/*
 * Uses the same state pattern as the login view model, but success only sets a message and the
 * registered flag. No session is saved, so the user still logs in on the screen this one returns
 * to.
 */
package com.lannotra.app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.PreferencesManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RegisterViewModel(
    private val repository: Repository,
    private val preferences: PreferencesManager
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Nothing here sets it back to false, so once true it stays true for the life of the view
     * model.
     */
    private val _registered = MutableStateFlow(false)
    val registered: StateFlow<Boolean> = _registered

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    fun register(
        fullName: String,
        email: String,
        username: String,
        password: String,
        phone: String,
        nik: String,
        idSobat: String,
        position: String
    ) {
        viewModelScope.launch {
            // Cleared first so that the same error after a retry shows its toast again.
            _message.value = null
            _isLoading.value = true
            repository.register(fullName, email, username, password, phone, nik, idSobat, position)
                .onSuccess { response ->
                    _message.value = response.message ?: "Pendaftaran berhasil"
                    _registered.value = true
                }
                .onFailure { error ->
                    _message.value = error.message ?: "Pendaftaran gagal"
                }
            // Reached after either branch, so the button is enabled again after a failure as well.
            _isLoading.value = false
        }
    }
}
