/*
 * Room queries over tracking_sessions. insert returns the generated id, and every update and
 * deleteById finds its row by that id. The status-filtered reads compare statusKirim as exact
 * strings. updateTracking rewrites the tracking and coordinate columns and leaves the status
 * alone. updateSession also sets the end time, duration, answers and statusKirim.
 */
package com.lannotra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TrackingSessionDao {
    /**
     * Returns the autoGenerate row id, so callers must keep it to update or delete this session
     * later.
     */
    @Insert
    suspend fun insert(session: TrackingSessionEntity): Long

    @Query("SELECT * FROM tracking_sessions WHERE id = :id")
    suspend fun getById(id: Long): TrackingSessionEntity?

    @Query("SELECT * FROM tracking_sessions ORDER BY waktuMulai DESC")
    suspend fun getAll(): List<TrackingSessionEntity>

    @Query("SELECT * FROM tracking_sessions WHERE statusKirim = :status")
    suspend fun getByStatus(status: String): List<TrackingSessionEntity>

    /**
     * Despite its name, this excludes only sentStatus, so rows of every other status come back,
     * oldest waktuMulai first.
     */
    @Query("SELECT * FROM tracking_sessions WHERE statusKirim != :sentStatus ORDER BY waktuMulai ASC")
    suspend fun getUnsentFinishedSessions(sentStatus: String): List<TrackingSessionEntity>

    /**
     * 'FINISHED' is a fixed literal here, not a parameter, so it must match the stored spelling
     * exactly.
     */
    @Query("SELECT * FROM tracking_sessions WHERE statusKirim != 'FINISHED' ORDER BY waktuMulai ASC")
    suspend fun getUnfinishedSessions(): List<TrackingSessionEntity>

    @Query("SELECT * FROM tracking_sessions WHERE statusKirim = :status ORDER BY waktuMulai ASC")
    suspend fun getOngoingSessions(status: String): List<TrackingSessionEntity>

    /**
     * Runs the same SQL as getOngoingSessions.
     */
    @Query("SELECT * FROM tracking_sessions WHERE statusKirim = :status ORDER BY waktuMulai ASC")
    suspend fun getPendingFinishedSessions(status: String): List<TrackingSessionEntity>

    @Query("UPDATE tracking_sessions SET trackingJson = :trackingJson, rootDetected = :rootDetected, mockGpsDetected = :mockGpsDetected, firstLat = :firstLat, firstLng = :firstLng, lastLat = :lastLat, lastLng = :lastLng WHERE id = :id")
    suspend fun updateTracking(
        id: Long,
        trackingJson: String,
        rootDetected: Boolean,
        mockGpsDetected: Boolean,
        firstLat: Double,
        firstLng: Double,
        lastLat: Double,
        lastLng: Double
    )

    @Query("UPDATE tracking_sessions SET statusKirim = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: String)

    @Query("UPDATE tracking_sessions SET waktuSelesai = :waktuSelesai, durasiDetik = :durasiDetik, trackingJson = :trackingJson, jawabanJson = :jawabanJson, firstLat = :firstLat, firstLng = :firstLng, lastLat = :lastLat, lastLng = :lastLng, statusKirim = :statusKirim WHERE id = :id")
    suspend fun updateSession(
        id: Long,
        waktuSelesai: String,
        durasiDetik: Long,
        trackingJson: String,
        jawabanJson: String,
        firstLat: Double,
        firstLng: Double,
        lastLat: Double,
        lastLng: Double,
        statusKirim: String
    )

    /**
     * serverSessionId defaults to 0, so passing 0 can match several rows that have no server id.
     */
    @Query("SELECT * FROM tracking_sessions WHERE serverSessionId = :serverSessionId")
    suspend fun getByServerSessionId(serverSessionId: Long): TrackingSessionEntity?

    @Query("UPDATE tracking_sessions SET serverSessionId = :serverSessionId WHERE id = :id")
    suspend fun updateServerSessionId(id: Long, serverSessionId: Long)

    @Query("DELETE FROM tracking_sessions WHERE id = :id")
    suspend fun deleteById(id: Long)
}
