package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.remote.RetrofitClient
import com.lannotra.app.data.remote.SyncResponse
import org.json.JSONObject

private suspend fun stopMonitoringRequest(userId: String): Result<SyncResponse> {
    return try {
        val res = RetrofitClient.apiService.stopMonitoring(userId)
        val raw = try {
            // The body stream can be read only once. A failed read is logged and treated as no
            // body.
            res.body()?.string() ?: res.errorBody()?.string()
        } catch (t: Throwable) {
            Log.e("Repository", "stopMonitoring raw response read failed", t)
            null
        }
        if (res.isSuccessful) {
            if (raw.isNullOrBlank()) {
                Result.failure(Exception("Stop monitoring gagal: body kosong"))
            } else {
                val json = runCatching { JSONObject(raw) }.getOrNull()
                // A 2xx reply succeeds only with an explicit "success": true. Unparsable JSON
                // fails with the raw text.
                val ok = json?.optBoolean("success", false) == true
                if (ok) {
                    Result.success(SyncResponse(true, json?.optString("message")))
                } else {
                    Result.failure(Exception("Stop monitoring gagal: ${json?.optString("message") ?: raw}"))
                }
            }
        } else {
            // A non-2xx reply still counts as stopped when its body parses as JSON with "success":
            // true.
            val json = raw?.let { runCatching { JSONObject(it) }.getOrNull() }
            val ok = json?.optBoolean("success", false) == true
            if (ok) {
                Result.success(SyncResponse(true, json?.optString("message")))
            } else {
                Result.failure(Exception("Stop monitoring gagal: ${res.message()} ${raw ?: ""}"))
            }
        }
    } catch (e: Throwable) {
        Log.e("Repository", "stopMonitoring exception: ${e.message}", e)
        Result.failure(e)
    }
}
