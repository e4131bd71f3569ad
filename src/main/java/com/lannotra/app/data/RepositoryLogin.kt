package com.lannotra.app.data

import com.lannotra.app.data.remote.LoginResponse
import com.lannotra.app.data.remote.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Repository.login(
    username: String,
    password: String
): Result<LoginResponse> = withContext(Dispatchers.IO) {
    // Exceptions from the call itself become a failure straight away; HTTP error statuses are
    // handled below.
    val response = runCatching { RetrofitClient.apiService.login(username, password) }
        .getOrElse { return@withContext Result.failure(it) }
    runCatching {
        if (!response.isSuccessful) {
            val bodyText = response.errorBody()?.string()
            val apiMessage = parseErrorMessage(bodyText)
            // The server's own error message wins over the HTTP status text.
            throw Exception(apiMessage ?: "Login gagal: ${response.message()}")
        }
        response.body() ?: throw Exception("Login response kosong")
    }
}
