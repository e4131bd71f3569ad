package com.lannotra.app.data

import com.lannotra.app.data.remote.RegisterResponse
import com.lannotra.app.data.remote.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Repository.register(
    fullName: String,
    username: String,
    email: String,
    password: String,
    phone: String,
    nik: String,
    idSobat: String,
    position: String
): Result<RegisterResponse> = withContext(Dispatchers.IO) {
    // Exceptions from the call end here as a failure, so the checks below only ever see a received
    // response.
    val response = runCatching {
        RetrofitClient.apiService.register(
            fullName,
            username,
            email,
            password,
            phone,
            nik,
            idSobat,
            position
        )
    }.getOrElse { return@withContext Result.failure(it) }
    runCatching {
        if (!response.isSuccessful) {
            val bodyText = response.errorBody()?.string()
            val apiMessage = parseErrorMessage(bodyText)
            throw Exception(apiMessage ?: "Pendaftaran gagal: ${response.message()}")
        }
        val body = response.body() ?: throw Exception("Respons pendaftaran kosong")
        // A 2xx reply can still report failure in its body, so the success flag is checked as
        // well.
        if (!body.success) {
            throw Exception(body.message ?: "Pendaftaran gagal")
        }
        body
    }
}
