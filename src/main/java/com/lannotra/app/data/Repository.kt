package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.PreferencesManager
import com.lannotra.app.data.local.SessionData
import com.lannotra.app.data.local.SurveyEntity
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.data.remote.LoginResponse
import com.lannotra.app.data.remote.RegisterResponse
import com.lannotra.app.data.remote.RetrofitClient
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class Repository(
    private val database: AppDatabase,
    private val preferences: PreferencesManager
) {

    companion object {
        private const val MORE_BUTTONS_SHEET_ID = "YOUR_MORE_BUTTONS_SHEET_ID"
    }

    // ========== API Calls ==========
    /** Login via backend API */
    suspend fun login(username: String, password: String): Result<LoginResponse> = withContext(Dispatchers.IO) {
        loginRequest(username, password)
    }

    /** Register via backend API */
    suspend fun register(
        fullName: String,
        email: String,
        username: String,
        password: String,
        phone: String,
        nik: String,
        idSobat: String,
        position: String
    ): Result<RegisterResponse> = withContext(Dispatchers.IO) {
        registerRequest(fullName, username, email, password, phone, nik, idSobat, position)
    }

    // ========== Session & Status ==========
    /** Extract readable error message from JSON error body */
    private fun parseErrorMessage(errorBody: String?): String? {
        if (errorBody.isNullOrBlank()) return null
        return try {
            val json = JSONObject(errorBody)
            // A blank "error" falls back to "message"; a body that is not JSON gives null.
            json.optString("error").ifBlank { null }
                ?: json.optString("message").ifBlank { null }
        } catch (_: Exception) { null }
    }

    /** Save session data from login response */
    suspend fun saveUserSession(token: String, userId: String, username: String, name: String) {
        preferences.saveUser(token, userId, username, name)
    }

    /** Clear session / logout */
    suspend fun clearSession() = preferences.clearUser()

    /** Get stored session flow */
    suspend fun getStoredSession(): Flow<SessionData> = preferences.getSessionData()

    /** Uploads local photo answers and replaces their file paths with the returned URLs */
    private suspend fun prepareJawabanForUpload(session: TrackingSessionEntity): String {
        val jawabanList = try {
            JSONArray(session.jawabanJson)
        } catch (_: Throwable) {
            // A value that is not a JSON array is returned as-is, with no uploads.
            return session.jawabanJson
        }

        var jawabanListChanged = false
        for (i in 0 until jawabanList.length()) {
            val item = jawabanList.optJSONObject(i) ?: continue
            val jawabanValue = item.optString("jawaban", "")
            val file = File(jawabanValue)

            // Only answers whose value names an existing file are uploaded; text answers and
            // already-uploaded URLs fail this check and stay unchanged.
            if (!file.isFile) continue

            val replacedUrl = item.optString("foto_url_lama", "").takeIf { it.isNotBlank() }
            val uploadResult = uploadPhoto(session.namaSurvei, file, replacedUrl)

            // The first failed upload aborts the whole pass, and nothing from this pass is saved
            // to the database.
            if (uploadResult.isFailure) {
                throw uploadResult.exceptionOrNull() ?: Exception("Upload foto gagal")
            }

            item.put("jawaban", uploadResult.getOrThrow())
            // The old URL is dropped once its replacement is stored, so it is sent with one upload
            // only.
            item.remove("foto_url_lama")
            jawabanListChanged = true
        }

        // With nothing uploaded, the stored string is returned untouched and no database write
        // happens.
        if (!jawabanListChanged) return session.jawabanJson

        val updatedJson = jawabanList.toString()
        // Persisting the URLs means a later sync finds no local file in these answers and does not
        // upload them again.
        updateTrackingSession(session.copy(jawabanJson = updatedJson))
        return updatedJson
    }

    private suspend fun uploadPhoto(surveyName: String, file: File, replacedUrl: String? = null): Result<String> {
        return runCatching {
            val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
            val multipartBody = MultipartBody.Part.createFormData("foto", file.name, requestBody)
            val surveyNameBody = RequestBody.create("text/plain".toMediaTypeOrNull(), surveyName)
            val replacedUrlBody = replacedUrl?.let { RequestBody.create("text/plain".toMediaTypeOrNull(), it) }

            val apiService = RetrofitClient.getApiService()
            val response = apiService.uploadPhoto(multipartBody, surveyNameBody, replacedUrlBody)
            val body = response.body()

            // All four checks must pass; the server message is preferred, else the HTTP status
            // code is reported.
            if (!response.isSuccessful || body == null || !body.success || body.url.isNullOrBlank()) {
                throw Exception(body?.message ?: "Upload foto gagal: ${response.code()}")
            }
            body.url
        }
    }

    // ========== Survey & Sheets Import ==========

    suspend fun fetchSurveys(): List<SurveyEntity> = withContext(Dispatchers.IO) {
        val surveySheetId = "YOUR_SURVEY_SHEET_ID"
        // The gviz endpoint with tqx=out:csv returns the sheet as CSV text.
        val surveyUrl = "https://docs.google.com/spreadsheets/d/$surveySheetId/gviz/tq?tqx=out:csv"

        Log.d("Repository", "Fetching surveys from: $surveyUrl")
        runCatching {
            val apiService = RetrofitClient.getApiService()
            val response = apiService.fetchSurveyCsv(surveyUrl)
            Log.d("Repository", "Response code: ${response.code()}")

            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    val surveys = parseSurveyCsv(responseBody)
                    Log.d("Repository", "Parsed ${surveys.size} surveys")
                    surveys
                } else {
                    Log.d("Repository", "Response body is null")
                    emptyList()
                }
            } else {
                Log.d("Repository", "Response not successful: ${response.message()}")
                emptyList()
            }
        }.getOrElse { error ->
            Log.e("Repository", "fetchSurveys error: ${error.message}", error)
            // This never throws, so a network or parse error looks the same to callers as a sheet
            // with no surveys.
            emptyList()
        }
    }

}
