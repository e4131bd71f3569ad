/*
 * Stores the signed-in user's session fields and a JSON string of extra buttons in a preferences
 * DataStore. Both are exposed as flows that emit again whenever the stored preferences change, and
 * every write runs as a suspending edit transaction.
 */
package com.lannotra.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PreferencesManager(private val context: Context) {

    private object Keys {
        val TOKEN = stringPreferencesKey("token")
        val USER_ID = stringPreferencesKey("user_id")
        val USERNAME = stringPreferencesKey("username")
        val NAME = stringPreferencesKey("name")
        val LOGGED_IN = booleanPreferencesKey("logged_in")
        val MORE_BUTTONS_JSON = stringPreferencesKey("more_buttons_json")
    }

    /**
     * Missing keys become empty strings and false, so a fresh or cleared store emits a logged-out
     * SessionData rather than null.
     */
    val sessionData: Flow<SessionData> = context.dataStore.data.map { prefs ->
        SessionData(
            token = prefs[Keys.TOKEN] ?: "",
            userId = prefs[Keys.USER_ID] ?: "",
            username = prefs[Keys.USERNAME] ?: "",
            name = prefs[Keys.NAME] ?: "",
            isLoggedIn = prefs[Keys.LOGGED_IN] ?: false
        )
    }

    suspend fun saveUser(token: String, userId: String, username: String, name: String) {
        // All five keys are written in one edit transaction, so collectors never see a token
        // without the logged-in flag set to true.
        context.dataStore.edit { prefs ->
            prefs[Keys.TOKEN] = token
            prefs[Keys.USER_ID] = userId
            prefs[Keys.USERNAME] = username
            prefs[Keys.NAME] = name
            prefs[Keys.LOGGED_IN] = true
        }
    }

    suspend fun clearUser() {
        // Removes every key, including the more-buttons JSON, not only the session fields.
        context.dataStore.edit { it.clear() }
    }

    // Missing or blank value falls back to an empty JSON array
    val moreButtonsJson: Flow<String> = context.dataStore.data.map {
        val s = it[Keys.MORE_BUTTONS_JSON]
        if (s.isNullOrBlank()) "[]" else s
    }

    suspend fun saveMoreButtonsJson(json: String) {
        context.dataStore.edit { prefs ->
            prefs[Keys.MORE_BUTTONS_JSON] = json
        }
    }
}
