package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.remote.RetrofitClient
import com.lannotra.app.data.remote.SyncResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun Repository.repairServerSessionId(
    userId: String,
    namaResponden: String,
    localSessionId: Long,
    firstLat: Double,
    firstLng: Double
): Result<SyncResponse> = withContext(Dispatchers.IO) {
    try {
        val resp = RetrofitClient.apiService.fetchSessions(userId)
        // The error body is read too, so the failure message can show what the server sent.
        val raw = try { resp.body()?.string() ?: resp.errorBody()?.string() } catch (e: Throwable) { null }
        if (!resp.isSuccessful || raw.isNullOrBlank()) {
            return@withContext Result.failure(Exception("Gagal memuat sesi dari server: ${resp.message()} ${raw ?: ""}"))
        }
        val root = try { JSONObject(raw) } catch (e: Throwable) { return@withContext Result.failure(Exception("Gagal parse respons server: ${e.message}")) }
        if (!root.optBoolean("success", false)) return@withContext Result.failure(Exception(root.optString("message", "Respons server tidak berhasil")))
        // A missing sessions array counts as empty and ends in the no-match failure.
        val arr = root.optJSONArray("sessions") ?: JSONArray()
        var matchedServerId: Long? = null
        for (i in 0 until arr.length()) {
            val item = arr.optJSONObject(i) ?: continue
            val sName = item.optString("nama_responden", "")
            // Entries missing either coordinate are skipped, since optDouble yields NaN for absent
            // keys.
            val sLat = item.optDouble("first_lat").takeIf { !it.isNaN() } ?: continue
            val sLng = item.optDouble("first_lng").takeIf { !it.isNaN() } ?: continue
            // The match needs the exact name and exact double equality on both coordinates; the
            // first match wins.
            if (sName == namaResponden && sLat == firstLat && sLng == firstLng) {
                matchedServerId = item.optLong("id", 0L)
                break
            }
        }
        // An id of 0 or below is treated the same as no match.
        if (matchedServerId == null || matchedServerId <= 0) return@withContext Result.failure(Exception("Tidak ditemukan session_id server yang cocok untuk sesi ini"))
        database.sessionDao().updateServerSessionId(localSessionId, matchedServerId)
        Result.success(SyncResponse(true, "Server session_id berhasil diperbaiki: $matchedServerId"))
    } catch (t: Throwable) {
        Log.e("Repository", "repairServerSessionId exception: ${t.message}", t)
        Result.failure(t)
    }
}
