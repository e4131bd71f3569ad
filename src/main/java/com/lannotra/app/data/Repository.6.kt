package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.data.remote.RetrofitClient
import com.lannotra.app.data.remote.SyncResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Excerpt of the Repository class. This part holds the full sync: it pushes local
 * tracking sessions to the server, repairs missing server ids, downloads sessions
 * from the server and merges them into the local database.
 *
 * Members used here, declared in other parts of the class:
 * suspend fun uploadSession_gIAlu_s(entity: TrackingSessionEntity): Result<SyncResponse>
 * suspend fun updateSessionOnServer_gIAlu_s(entity: TrackingSessionEntity): Result<SyncResponse>
 * suspend fun repairServerSessionId_hUnOzRk(localSessionId: Long, userId: String, namaResponden: String, firstLat: Double, firstLng: Double): Result<SyncResponse>
 */
class Repository(private val database: AppDatabase) {

    companion object {
        private const val TAG = "Repository"
    }

    // ─── Sinkronisasi ──────────────────────────────────────────────────────────────

    suspend fun fullSyncAllSessions_gIAlu_s(userId: String): Result<SyncResponse> = withContext(Dispatchers.IO) {
        try {
            var successCount = 0
            var failCount = 0
            var mergedCount = 0
            var downloadError: String? = null

            // Sinkronkan semua sesi lokal yang sudah selesai
            val localSessions = database.sessionDao().getAll()
                .filter { it.waktuSelesai.isNotBlank() }

            // Only sessions with a non-blank end time reach this loop; unfinished ones are never
            // sent.
            for (session in localSessions) {
                try {
                    // Sessions already marked TERKIRIM are updated on the server; any other status
                    // is uploaded as new.
                    val result = if (session.statusKirim == "TERKIRIM") {
                        // Validasi serverSessionId sebelum update
                        if (session.serverSessionId > 0) {
                            updateSessionOnServer_gIAlu_s(session)
                        } else {
                            // Session claims TERKIRIM but no server ID - try to fix
                            val repairResult = repairServerSessionId_hUnOzRk(session.id, session.userId, session.namaResponden, session.firstLat, session.firstLng)
                            // The in-memory session still holds the old id, so the row is read
                            // again after repair and used only if it now has a positive server id.
                            if (repairResult.isSuccess) {
                                // Reload and retry
                                val repaired = database.sessionDao().getById(session.id)
                                if (repaired != null && repaired.serverSessionId > 0) {
                                    updateSessionOnServer_gIAlu_s(repaired)
                                } else {
                                    Result.failure(Exception("Gagal memperbaiki session_id server untuk sesi ${session.id}"))
                                }
                            } else {
                                // A failed repair counts as a failed upload, with no update
                                // attempted.
                                repairResult
                            }
                        }
                    } else {
                        uploadSession_gIAlu_s(session)
                    }
                    if (result.isSuccess) {
                        successCount++
                    } else {
                        failCount++
                    }
                } catch (e: Exception) {
                    // One failing session does not stop the loop; it counts as a failure and the
                    // rest continue.
                    failCount++
                    Log.e(TAG, "Error syncing session ${session.id}", e)
                }
            }

            // ── Step 2: Download sesi dari server ──
            // Sessions parsed before a parse error are still merged below
            val sessionsList = mutableListOf<Map<String, Any?>>()
            try {
                val response = RetrofitClient.apiService.fetchSessions(userId)
                val bodyString = try {
                    // Reading a body consumes it, so only one of the two is read; if reading
                    // throws, the body is treated as absent and the branch below reports a server
                    // error.
                    response.body()?.string() ?: response.errorBody()?.string()
                } catch (_: Throwable) {
                    null
                }
                if (response.isSuccessful && !bodyString.isNullOrBlank()) {
                    try {
                        val root = JSONObject(bodyString)
                        // A body whose "success" is false leaves downloadError null and the list
                        // empty, so it is not reported as an error.
                        if (root.optBoolean("success", false)) {
                            val serverSessions = root.optJSONArray("sessions") ?: JSONArray()

                            for (i in 0 until serverSessions.length()) {
                                // Entries that are not JSON objects are skipped, not treated as
                                // errors.
                                val s = serverSessions.optJSONObject(i) ?: continue
                                // Missing durasi_detik, id or flag fields become 0, but missing
                                // coordinates become NaN from optDouble and keep that value
                                // through the later Number cast.
                                sessionsList.add(
                                    mapOf(
                                        "id" to s.optInt("id"),
                                        "user_id" to s.optString("user_id", ""),
                                        "nama_responden" to s.optString("nama_responden", ""),
                                        "kode_survei" to s.optString("kode_survei", ""),
                                        "nama_survei" to s.optString("nama_survei", ""),
                                        "waktu_mulai" to s.optString("waktu_mulai", ""),
                                        "waktu_selesai" to s.optString("waktu_selesai", ""),
                                        "durasi_detik" to s.optLong("durasi_detik"),
                                        "tracking" to s.optString("tracking", "[]"),
                                        "jawaban" to s.optString("jawaban", "[]"),
                                        "first_lat" to s.optDouble("first_lat"),
                                        "first_lng" to s.optDouble("first_lng"),
                                        "last_lat" to s.optDouble("last_lat"),
                                        "last_lng" to s.optDouble("last_lng"),
                                        "root_detected" to s.optInt("root_detected"),
                                        "mock_gps_detected" to s.optInt("mock_gps_detected"),
                                        "rosterRows" to s.opt("rosterRows")
                                    )
                                )
                            }
                            Log.d(TAG, "Downloaded ${sessionsList.size} sessions from server")
                        }
                    } catch (e: Exception) {
                        downloadError = "Failed to parse server response: ${e.message}"
                        Log.e(TAG, downloadError, e)
                    }
                } else {
                    downloadError = "Server returned error: ${response.code()} $bodyString"
                    Log.e(TAG, downloadError)
                }
            } catch (e: Exception) {
                downloadError = "Failed to fetch sessions: ${e.message}"
                Log.e(TAG, downloadError, e)
            }

            // ── Step 3: Merge sesi yang didownload ke database lokal ──
            for (sessionMap in sessionsList) {
                try {
                    // A missing "id" parses as 0, and such sessions are skipped below. Only an
                    // exact 1 in root_detected or mock_gps_detected sets the flag; 2 or -1 read as
                    // false.
                    val serverSessionId = (sessionMap["id"] as? Number)?.toLong() ?: 0L

                    // Convert to TrackingSessionEntity
                    val sessionEntity = TrackingSessionEntity(
                        id = 0,
                        userId = sessionMap["user_id"] as? String ?: "",
                        namaResponden = sessionMap["nama_responden"] as? String ?: "",
                        kodeSurvei = sessionMap["kode_survei"] as? String ?: "",
                        namaSurvei = sessionMap["nama_survei"] as? String ?: "",
                        waktuMulai = sessionMap["waktu_mulai"] as? String ?: "",
                        waktuSelesai = sessionMap["waktu_selesai"] as? String ?: "",
                        durasiDetik = (sessionMap["durasi_detik"] as? Number)?.toLong() ?: 0L,
                        trackingJson = sessionMap["tracking"] as? String ?: "[]",
                        jawabanJson = sessionMap["jawaban"] as? String ?: "[]",
                        firstLat = (sessionMap["first_lat"] as? Number)?.toDouble() ?: 0.0,
                        firstLng = (sessionMap["first_lng"] as? Number)?.toDouble() ?: 0.0,
                        lastLat = (sessionMap["last_lat"] as? Number)?.toDouble() ?: 0.0,
                        lastLng = (sessionMap["last_lng"] as? Number)?.toDouble() ?: 0.0,
                        rootDetected = (sessionMap["root_detected"] as? Number)?.toInt() == 1,
                        mockGpsDetected = (sessionMap["mock_gps_detected"] as? Number)?.toInt() == 1,
                        statusKirim = "TERKIRIM",
                        serverSessionId = serverSessionId
                    )

                    // Merge with duplicate check by serverSessionId
                    if (serverSessionId > 0) {
                        try {
                            val dao = database.sessionDao()
                            val existing = dao.getByServerSessionId(serverSessionId)
                            // A match keeps its local userId, names, survey code, start time and
                            // detection flags; only the timing, tracking, answers, coordinates and
                            // status are replaced.
                            if (existing != null) {
                                // Update: hanya update LOG DATA
                                dao.updateSession(
                                    id = existing.id,
                                    waktuSelesai = sessionEntity.waktuSelesai,
                                    durasiDetik = sessionEntity.durasiDetik,
                                    trackingJson = sessionEntity.trackingJson,
                                    jawabanJson = sessionEntity.jawabanJson,
                                    firstLat = sessionEntity.firstLat,
                                    firstLng = sessionEntity.firstLng,
                                    lastLat = sessionEntity.lastLat,
                                    lastLng = sessionEntity.lastLng,
                                    statusKirim = sessionEntity.statusKirim
                                )
                                // The row was found by this same server id, so this writes an
                                // unchanged value.
                                dao.updateServerSessionId(existing.id, serverSessionId)
                            } else {
                                dao.insert(sessionEntity)
                            }
                            // Counts both updated and newly inserted rows.
                            mergedCount++
                        } catch (e: Exception) {
                            // Merge failures are only logged; they are not added to failCount and
                            // do not affect the overall success flag.
                            Log.e(TAG, "Error merging session", e)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error merging session", e)
                }
            }

            // Example: "Upload: 3 berhasil, 1 gagal" followed by "Download & Merge: 5 session",
            // plus the download error line only when one was recorded.
            val message = "Sinkron Selesai:\n" +
                    "Upload: $successCount berhasil, $failCount gagal\n" +
                    "Download & Merge: $mergedCount session" +
                    if (downloadError != null) "\nDownload Error: $downloadError" else ""
            // Example: 4 uploads with 0 failures and a reachable server give true, even if some
            // merges failed or the server answered success=false with no sessions.
            val success = failCount == 0 && downloadError == null
            return@withContext Result.success(
                SyncResponse(
                    success = success,
                    message = message
                )
            )
        } catch (e: Throwable) {
            // Any throwable escaping the steps above is returned as a failed Result and does not
            // propagate to the caller.
            Log.e(TAG, "fullSyncAllSessions exception: ${e.message}", e)
            return@withContext Result.failure(e)
        }
    }
}
