package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.data.remote.RetrofitClient
import com.lannotra.app.data.remote.SyncResponse
import com.lannotra.app.util.LocationStore
import org.json.JSONObject

internal suspend fun Repository.uploadSessionBlock(session: TrackingSessionEntity): Result<SyncResponse> {
    return try {
        // Unfinished sessions are rejected before any network call or database write.
        if (session.waktuSelesai.isBlank()) {
            return Result.failure(Exception("Sesi belum selesai, tidak dapat dikirim."))
        }
        val trackingPayload = runCatching {
            // An empty or "[]" stored track falls back to the in-memory LocationStore; if that
            // throws, the stored value is sent unchanged.
            if (session.trackingJson.isNotBlank() && session.trackingJson != "[]") {
                session.trackingJson
            } else {
                LocationStore.toJson()
            }
        }.getOrElse { session.trackingJson }
        val jawabanPayload = prepareJawabanForUpload(session)

        // The first non-empty "rosterRows" array among the answers is sent as its own field.
        val rosterPayload = runCatching {
            val jawabanArray = org.json.JSONArray(session.jawabanJson)
            var pick: org.json.JSONArray? = null
            for (i in 0 until jawabanArray.length()) {
                val obj = jawabanArray.optJSONObject(i) ?: continue
                val rosterRows = obj.optJSONArray("rosterRows") ?: continue
                if (rosterRows.length() > 0) {
                    pick = rosterRows
                    break
                }
            }
            // Answers that are not arrays, or have no non-empty roster, yield "[]".
            pick?.toString() ?: "[]"
        }.getOrDefault("[]")

        val response = RetrofitClient.apiService.uploadSession(
            userId = session.userId,
            namaResponden = session.namaResponden,
            kodeSurvei = session.kodeSurvei,
            namaSurvei = session.namaSurvei,
            waktuMulai = session.waktuMulai,
            waktuSelesai = session.waktuSelesai,
            durasiDetik = session.durasiDetik,
            trackingJsonBase64 = trackingPayload,
            jawabanJsonBase64 = jawabanPayload,
            rosterRowsJsonBase64 = rosterPayload,
            firstLat = session.firstLat,
            firstLng = session.firstLng,
            lastLat = session.lastLat,
            lastLng = session.lastLng,
            rootDetected = if (session.rootDetected) "1" else "0",
            mockGpsDetected = if (session.mockGpsDetected) "1" else "0"
        )
        // The body can be read only once, so it is read here before any branch; error replies fall
        // back to errorBody.
        val raw = runCatching { response.body()?.string() ?: response.errorBody()?.string() }.getOrElse {
            Log.e("Repository", "uploadSession raw response read failed", it)
            null
        }

        if (!response.isSuccessful) {
            Log.e("Repository", "uploadSession failed: code=${response.code()} message=${response.message()} body=$raw")
            val parsedError = runCatching { raw?.let(::JSONObject) }.getOrNull()
            // A non-2xx reply whose body still reports success is treated as delivered, so the
            // session is marked sent rather than retried.
            if (parsedError != null && parsedError.optBoolean("success", false)) {
                val msg = parsedError.optString("message", "")
                val serverSessionId = parsedError.optLong("session_id", 0L)
                // A missing or zero session_id leaves the stored server id untouched; the status
                // is still updated.
                if (serverSessionId > 0L) {
                    database.sessionDao().updateServerSessionId(session.id, serverSessionId)
                }
                database.sessionDao().updateStatus(session.id, "TERKIRIM")
                return Result.success(SyncResponse(true, msg))
            }
            return Result.failure(Exception("Sinkron gagal: ${response.message()} ${raw ?: ""}"))
        }

        if (raw.isNullOrBlank()) {
            Log.e("Repository", "uploadSession success response empty")
            return Result.failure(Exception("Sinkron gagal: body kosong"))
        }

        // A misconfigured backend may serve its source file instead of a JSON reply.
        if (raw.trimStart().startsWith("package ") || raw.trimStart().startsWith("import ")) {
            Log.e("Repository", "uploadSession backend returned source text instead of JSON")
            return Result.failure(Exception("Sinkron gagal: endpoint tidak mengembalikan JSON. Periksa URL dan deployment backend."))
        }

        val parsed = runCatching { JSONObject(raw) }.onFailure {
            Log.e("Repository", "uploadSession parse failed", it)
        }.getOrNull()

        if (parsed != null && parsed.optBoolean("success", false)) {
            val msg = parsed.optString("message", "")
            val serverSessionId = parsed.optLong("session_id", 0L)
            // Same rule as the error path: only a positive session_id is stored.
            if (serverSessionId > 0L) {
                database.sessionDao().updateServerSessionId(session.id, serverSessionId)
            }
            database.sessionDao().updateStatus(session.id, "TERKIRIM")
            Result.success(SyncResponse(true, msg))
        } else {
            Log.e("Repository", "uploadSession unexpected success body: $raw")
            // If the body is not JSON, the raw text becomes the error message.
            Result.failure(Exception("Sinkron gagal: ${parsed?.optString("message") ?: raw}"))
        }
    } catch (e: Throwable) {
        // Any throwable, including database errors, is returned as a failed Result instead of
        // propagating.
        Log.e("Repository", "uploadSession exception: ${e.message}", e)
        Result.failure(e)
    }
}
