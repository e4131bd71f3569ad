package com.lannotra.app.data

import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.TrackingSessionEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository(
    private val database: AppDatabase
) {

    // =========================
    // SESSION TRACKING
    // =========================

    suspend fun getLatestOngoingSession(): TrackingSessionEntity? = withContext(Dispatchers.IO) {
        // Only the first unfinished session is normalized here. Any others keep their stored
        // status until repairUnfinishedSessionStatuses runs.
        database.sessionDao()
            .getUnfinishedSessions()
            .firstOrNull()
            ?.let { normalizeSessionState(it) }
    }

    /**
     * Returns how many sessions were changed. It returns 0 when every unfinished session is
     * already BELUM_TERKIRIM.
     */
    suspend fun repairUnfinishedSessionStatuses(): Int = withContext(Dispatchers.IO) {
        var repaired = 0
        database.sessionDao()
            .getUnfinishedSessions()
            .filter { it.statusKirim != "BELUM_TERKIRIM" }
            .forEach { session ->
                database.sessionDao().updateStatus(
                    id = session.id,
                    status = "BELUM_TERKIRIM"
                )
                repaired++
            }
        repaired
    }

    // An unfinished session must always be marked as not yet sent.
    private suspend fun normalizeSessionState(session: TrackingSessionEntity): TrackingSessionEntity {
        if (session.waktuSelesai.isBlank() && session.statusKirim != "BELUM_TERKIRIM") {
            // The fix is written to the database as well as the returned copy, so later reads see
            // the same status.
            database.sessionDao().updateStatus(session.id, "BELUM_TERKIRIM")
            return session.copy(statusKirim = "BELUM_TERKIRIM")
        }
        return session
    }

    suspend fun getPendingFinishedSessions(): List<TrackingSessionEntity> = withContext(Dispatchers.IO) {
        database.sessionDao().getPendingFinishedSessions("BELUM_TERKIRIM")
    }

    suspend fun getUnsentFinishedSessions(): List<TrackingSessionEntity> = withContext(Dispatchers.IO) {
        database.sessionDao().getUnsentFinishedSessions("TERKIRIM")
    }

    suspend fun getSessionById(id: Long): TrackingSessionEntity? = withContext(Dispatchers.IO) {
        database.sessionDao().getById(id)?.let { normalizeSessionState(it) }
    }

    suspend fun updateTrackingSession(session: TrackingSessionEntity): Unit = withContext(Dispatchers.IO) {
        val existing = database.sessionDao().getById(session.id)
        // Tracking points are kept when the incoming trackingJson is blank or "[]": an empty
        // update never overwrites a stored non-empty track. If both are empty, the incoming value
        // is written as is.
        val safeTrackingJson = when {
            session.trackingJson.isNotBlank() && session.trackingJson != "[]" -> session.trackingJson
            !existing?.trackingJson.isNullOrBlank() && existing?.trackingJson != "[]" -> existing?.trackingJson ?: session.trackingJson
            else -> session.trackingJson
        }

        database.sessionDao().updateSession(
            id = session.id,
            waktuSelesai = session.waktuSelesai,
            durasiDetik = session.durasiDetik,
            trackingJson = safeTrackingJson,
            jawabanJson = session.jawabanJson,
            firstLat = session.firstLat,
            firstLng = session.firstLng,
            lastLat = session.lastLat,
            lastLng = session.lastLng,
            statusKirim = session.statusKirim
        )
    }

}
