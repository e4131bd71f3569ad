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

// The session delete, repair and monitoring calls run their network and database work
// on the IO dispatcher. Helpers they use that are declared elsewhere in this class:
//   fun repairServerSessionIdOnIo(userId: String, namaResponden: String, repository: Repository, localSessionId: Long, firstLat: Double, firstLng: Double): Result<SyncResponse>
//   fun startMonitoringOnIo(entity: TrackingSessionEntity): Result<SyncResponse>
//   fun stopMonitoringOnIo(userId: String): Result<SyncResponse>
class Repository(private val database: AppDatabase) {

    companion object {
        private const val TAG = "Repository"
    }

    private data class RemoteFinalizePayload(
        val sampleAnswers: List<JSONObject>,
        val uploadJobs: List<QuestionnaireAttachmentUploadJob>,
        val attachments: List<QuestionnaireAttachmentUploadResult>
    )

    /**
     * Hapus sesi di server, lalu hapus foto lokal dan sesi dari local database
     */
    suspend fun deleteSessionOnServer(
        localSessionId: Long,
        serverSessionId: Long,
        userId: String,
        namaResponden: String,
        firstLat: Double,
        firstLng: Double
    ): Result<SyncResponse> = withContext(Dispatchers.IO) {
        try {
            // Read before the server call because the row is deleted afterwards and its
            // jawabanJson gives the photo paths. A missing row means no photos are deleted.
            val localSession = database.sessionDao().getById(localSessionId)
            // A non-positive server id fails before any network call, and local data is kept.
            if (serverSessionId <= 0) {
                return@withContext Result.failure(Exception("Server session_id tidak tersedia untuk penghapusan"))
            }

            val response = RetrofitClient.apiService.deleteSession(
                serverSessionId,
                userId,
                namaResponden,
                firstLat,
                firstLng
            )

            // The body can be read only once, so it is read here and reused. An error body is used
            // when there is no success body, and a read failure gives null.
            val rawBody = runCatching {
                response.body()?.string() ?: response.errorBody()?.string()
            }.getOrNull()

            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("Sinkron delete gagal: ${response.message()} ${rawBody.orEmpty()}"))
            }

            if (rawBody.isNullOrBlank()) {
                return@withContext Result.failure(Exception("Sinkron delete gagal: body kosong"))
            }

            val json = runCatching { JSONObject(rawBody) }.getOrNull()
            // HTTP success alone is not enough: the JSON must carry success=true. An unparseable
            // body is reported as raw text.
            if (json == null || !json.optBoolean("success", false)) {
                val message = json?.optString("message") ?: rawBody
                return@withContext Result.failure(Exception("Sinkron delete gagal: $message"))
            }

            // Local files and the row are removed only after the server confirms. Photos go first
            // because their paths come from the row.
            deleteLocalPhotoFiles(localSession?.jawabanJson.orEmpty())
            database.sessionDao().deleteById(localSessionId)

            Result.success(SyncResponse(true, json.optString("message")))
        } catch (t: Throwable) {
            Log.e(TAG, "deleteSession exception: ${t.message}", t)
            Result.failure(t)
        }
    }

    /**
     * Expects a JSON array of objects with a "jawaban" field. Blank or "http…" values are skipped,
     * and only existing regular files are deleted. A parse error stops the loop, but files already
     * deleted stay deleted.
     */
    private fun deleteLocalPhotoFiles(jawabanJson: String) {
        runCatching {
            val array = JSONArray(jawabanJson)
            for (index in 0 until array.length()) {
                val jawaban = array.optJSONObject(index)?.optString("jawaban", "") ?: ""
                if (jawaban.isBlank() || jawaban.startsWith("http", ignoreCase = true)) continue
                jawaban.takeIf { java.io.File(it).isFile }
                    ?.let { java.io.File(it).delete() }
            }
        }
    }

    suspend fun repairServerSessionId(
        localSessionId: Long,
        userId: String,
        namaResponden: String,
        firstLat: Double,
        firstLng: Double
    ): Result<SyncResponse> = withContext(Dispatchers.IO) {
        repairServerSessionIdOnIo(
            userId = userId,
            namaResponden = namaResponden,
            repository = this@Repository,
            localSessionId = localSessionId,
            firstLat = firstLat,
            firstLng = firstLng
        )
    }
    suspend fun startMonitoring(entity: TrackingSessionEntity): Result<SyncResponse> =
        withContext(Dispatchers.IO) {
            startMonitoringOnIo(entity)
        }

    suspend fun stopMonitoring(userId: String): Result<SyncResponse> =
        withContext(Dispatchers.IO) {
            stopMonitoringOnIo(userId)
        }
}
