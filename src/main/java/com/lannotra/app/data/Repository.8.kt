package com.lannotra.app.data

import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.data.remote.SyncResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository(private val database: AppDatabase) {

    // Uploads every finished session not yet sent, marks the accepted ones as sent
    // and returns their ids.
    suspend fun syncPendingSessions(): List<Long> = withContext(Dispatchers.IO) {
        val pending = database.sessionDao().getPendingFinishedSessions("BELUM_TERKIRIM")
        val success = mutableListOf<Long>()
        pending.forEach { entity ->
            val result = uploadSession(entity)
            // Counts only if the call succeeds and the response reports success; any other session
            // stays pending for the next sync.
            if (result.isSuccess && result.getOrNull()?.success == true) {
                database.sessionDao().updateStatus(entity.id, "TERKIRIM")
                success += entity.id
            }
        }
        // Empty when nothing is pending or nothing was accepted.
        success
    }

    companion object

    data class MoreButton(val label: String, val url: String)
}
