package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.data.remote.RetrofitClient
import com.lannotra.app.data.remote.SyncResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun Repository.startMonitoring(session: TrackingSessionEntity): Result<SyncResponse> = withContext(Dispatchers.IO) {
    try {
        // A first coordinate of exactly 0.0 is taken as unset, so the last known one is sent
        // instead; each axis is checked on its own.
        val lat = if (session.firstLat == 0.0) session.lastLat else session.firstLat
        val lng = if (session.firstLng == 0.0) session.lastLng else session.firstLng

        val response = RetrofitClient.apiService.startMonitoring(
            userId = session.userId,
            namaResponden = session.namaResponden,
            kodeSurvei = session.kodeSurvei,
            namaSurvei = session.namaSurvei,
            lat = lat,
            lng = lng
        )

        // Baca body mentah, atau errorBody bila body tidak ada
        val raw = runCatching { response.body()?.string() ?: response.errorBody()?.string() }
            .getOrElse {
                // A failed read is logged and treated as no body, so the status checks below still
                // decide the result.
                Log.e("Repository", "startMonitoring raw response read failed", it)
                null
            }

        if (response.isSuccessful) {
            if (raw.isNullOrBlank()) {
                return@withContext Result.failure(Exception("Start monitoring gagal: body kosong"))
            }
            val json = runCatching { JSONObject(raw) }.getOrNull()
            if (json != null && json.optBoolean("success", false)) {
                Result.success(SyncResponse(true, json.optString("message")))
            } else {
                // If the body is not JSON, the raw text becomes the message.
                val msg = json?.optString("message") ?: raw
                Result.failure(Exception("Start monitoring gagal: $msg"))
            }
        } else {
            val json = raw?.let { runCatching { JSONObject(it) }.getOrNull() }
            // A non-2xx reply whose JSON body still says success is accepted as success.
            if (json != null && json.optBoolean("success", false)) {
                Result.success(SyncResponse(true, json.optString("message")))
            } else {
                Result.failure(Exception("Start monitoring gagal: ${response.message()} ${raw ?: ""}"))
            }
        }
    } catch (t: Throwable) {
        Log.e("Repository", "startMonitoring exception: ${t.message}", t)
        Result.failure(t)
    }
}
