package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.data.remote.SyncResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository(
    private val database: AppDatabase,
    private val apiService: ApiService
) {
    companion object

    // ─── Sync ─────────────────────────────────────────────────────────────────
    suspend fun markSessionSent(id: Long): Unit = withContext(Dispatchers.IO) {
        database.sessionDao().updateStatus(id, "TERKIRIM")
    }

    suspend fun markSessionPending(id: Long): Unit = withContext(Dispatchers.IO) {
        database.sessionDao().updateStatus(id, "BELUM_TERKIRIM")
    }

    suspend fun uploadSession(entity: TrackingSessionEntity): Result<SyncResponse> = withContext(Dispatchers.IO) {
        try {
            // A blank email is rejected before any request is made.
            if (entity.emailPemutar.isBlank()) {
                return@withContext Result.failure(Exception("Akun belum diisi (Email pemutar kosong)"))
            }
            // Kirim salinan dengan ID lokal direset ke 0
            val sessionToSend = entity.copy(id = 0)
            val request = SyncRequest(listOf(sessionToSend))
            val response = apiService.syncData(request)
            if (response.isSuccessful && response.body()?.success == true) {
                response.body()?.let { return@withContext Result.success(it) }
            }
            Result.failure(Exception(response.body()?.message ?: "Gagal mencetak ke spreadsheet"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateSessionOnServer(entity: TrackingSessionEntity): Result<SyncResponse> = withContext(Dispatchers.IO) {
        try {
            if (entity.emailPemutar.isBlank()) {
                return@withContext Result.failure(Exception("Akun belum diisi (Email pemutar kosong)"))
            }
            
            // Coba update via POST (action: "update")
            val fullEntity = fetchFullMovieDetails(entity)
            val request = SyncRequest(listOf(fullEntity), action = "update")
            val postResponse = apiService.syncData(request)
            
            if (postResponse.isSuccessful && postResponse.body()?.success == true) {
                // A true success flag implies the body is non-null, so the assertion cannot throw
                // here.
                return@withContext Result.success(postResponse.body()!!)
            }

            // Fallback ke PUT jika POST gagal
            val putResponse = apiService.updateMovie(fullEntity)
            if (putResponse.isSuccessful && putResponse.body()?.success == true) {
                Result.success(putResponse.body()!!)
            } else {
                // The POST response's message is preferred over the PUT's, so the reported error
                // may come from the first attempt even when PUT also failed.
                val msg = postResponse.body()?.message ?: putResponse.body()?.message ?: "Gagal memperbarui spreadsheet"
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateAllSessionsOnServer(): Result<SyncResponse> = withContext(Dispatchers.IO) {
        try {
            val allSessions = database.sessionDao().getAll()
            // Only sessions not yet marked TERKIRIM are sent, and this loop never changes their
            // status, so a later call sends them again.
            val sessionsToUpdate = allSessions.filter { it.statusKirim != "TERKIRIM" }
            
            if (sessionsToUpdate.isEmpty()) {
                return@withContext Result.success(SyncResponse(true, "Tidak ada data yang perlu diupdate"))
            }

            var successCount = 0
            var failCount = 0
            var lastError: String? = null

            // Sessions are sent one at a time, and a failure is counted without stopping the rest.
            for (session in sessionsToUpdate) {
                try {
                    val res = updateSessionOnServer(session)
                    if (res.isSuccess) {
                        successCount++
                    } else {
                        failCount++
                        lastError = res.exceptionOrNull()?.message
                    }
                } catch (e: Exception) {
                    failCount++
                    lastError = e.message
                    Log.e("Repository", "Error updating session ${session.id}", e)
                }
            }
            
            val msg = "Update Selesai: $successCount berhasil, $failCount gagal${if (lastError != null) " (Error terakhir: $lastError)" else ""}"
            // Partial failures still return Result.success; callers must check the response's
            // success flag, which is false when any session failed.
            Result.success(SyncResponse(failCount == 0, msg))
        } catch (t: Throwable) {
            Log.e("Repository", "updateAllSessionsOnServer exception: ${t.message}", t)
            Result.failure(t)
        }
    }
}
