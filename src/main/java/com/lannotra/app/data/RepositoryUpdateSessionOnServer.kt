package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.data.remote.RetrofitClient
import com.lannotra.app.data.remote.SyncResponse
import com.lannotra.app.util.LocationStore
import org.json.JSONArray
import org.json.JSONObject

private suspend fun Repository.updateSessionOnServerRequest(
    session: TrackingSessionEntity
): Result<SyncResponse> {
    return try {
        // Empty or "[]" tracking falls back to the LocationStore points. If serialising them
        // throws, the stored value is sent unchanged.
        val trackingJsonToSend = if (!session.trackingJson.isBlank() && session.trackingJson != "[]") {
            session.trackingJson
        } else {
            try {
                LocationStore.toJson()
            } catch (_: Throwable) {
                session.trackingJson
            }
        }

        val jawabanPayload = prepareJawabanForUpload(session)

        // Extract roster rows from saved jawaban JSON
        val rosterJson = try {
            val arr = JSONArray(session.jawabanJson)
            var roster: JSONArray? = null
            // Only the first answer entry with a non-empty rosterRows array is sent. Unparsable
            // jawabanJson or no rows gives "[]".
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i)
                val r = obj?.optJSONArray("rosterRows")
                if (r != null && r.length() > 0) { roster = r; break }
            }
            roster?.toString() ?: "[]"
        } catch (_: Throwable) { "[]" }

        val serverSessionId = session.serverSessionId
        // No request is made until the session has a positive server id. The payloads built above
        // are discarded in that case.
        if (serverSessionId <= 0) {
            return Result.failure(Exception("Session_id server tidak tersedia. Perbaiki metadata sesi sebelum melakukan update."))
        }

        val response = RetrofitClient.apiService.updateSession(
            sessionId = serverSessionId,
            userId = session.userId,
            namaResponden = session.namaResponden,
            kodeSurvei = session.kodeSurvei,
            namaSurvei = session.namaSurvei,
            waktuMulai = session.waktuMulai,
            waktuSelesai = session.waktuSelesai,
            durasiDetik = session.durasiDetik,
            trackingJson = trackingJsonToSend,
            jawabanJson = jawabanPayload,
            rosterJson = rosterJson,
            firstLat = session.firstLat,
            firstLon = session.firstLng,
            lastLat = session.lastLat,
            lastLon = session.lastLng,
            rootDetected = if (session.rootDetected) "1" else "0",
            mockGpsDetected = if (session.mockGpsDetected) "1" else "0"
        )

        // The body stream can be read only once. A failed read is logged and handled as an empty
        // reply.
        val body = try {
            response.body()?.string() ?: response.errorBody()?.string()
        } catch (t: Throwable) {
            Log.e("Repository", "updateSession raw response read failed", t)
            null
        }
        if (response.isSuccessful) {
            if (body.isNullOrBlank()) return Result.failure(Exception("Sinkron update gagal: body kosong"))
            val json = runCatching { JSONObject(body) }.getOrNull()
            val ok = json?.optBoolean("success", false) == true
            return if (ok) {
                val newSessionId = json.optLong("session_id", 0L)
                // The stored server id is replaced only by a positive session_id. The status
                // becomes TERKIRIM either way.
                if (newSessionId > 0) {
                    database.sessionDao().updateServerSessionId(session.id, newSessionId)
                }
                database.sessionDao().updateStatus(session.id, "TERKIRIM")
                Result.success(SyncResponse(true, json.optString("message")))
            } else {
                Result.failure(Exception("Sinkron update gagal: ${json?.optString("message") ?: body}"))
            }
        }

        // This runs only for non-2xx replies. A JSON body with "success": true is still accepted
        // and marks the session as sent.
        val json = body?.let { runCatching { JSONObject(it) }.getOrNull() }
        val ok = json?.optBoolean("success", false) == true
        return if (ok) {
            val newSessionId = json?.optLong("session_id", 0L) ?: 0L
            if (newSessionId > 0) {
                database.sessionDao().updateServerSessionId(session.id, newSessionId)
            }
            database.sessionDao().updateStatus(session.id, "TERKIRIM")
            Result.success(SyncResponse(true, json?.optString("message")))
        } else {
            Result.failure(Exception("Sinkron update gagal: ${response.message()} ${body ?: ""}"))
        }
    } catch (t: Throwable) {
        Log.e("Repository", "updateSession exception: ${t.message}", t)
        Result.failure(t)
    }
}
