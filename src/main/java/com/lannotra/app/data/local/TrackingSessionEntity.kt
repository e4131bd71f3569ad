/*
 * Room entity for one tracking session. The id is generated when left at 0, and the coordinates
 * stay 0.0 until updateTracking or updateSession writes them. waktuMulai and waktuSelesai are
 * strings.
 */
package com.lannotra.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tracking_sessions")
data class TrackingSessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val namaResponden: String,
    val kodeSurvei: String,
    val namaSurvei: String,
    val waktuMulai: String,
    val waktuSelesai: String,
    val durasiDetik: Long,
    val trackingJson: String,
    val jawabanJson: String,
    val firstLat: Double = 0.0,
    val firstLng: Double = 0.0,
    val lastLat: Double = 0.0,
    val lastLng: Double = 0.0,
    val rootDetected: Boolean,
    val mockGpsDetected: Boolean,
    val statusKirim: String,
    /** ID sesi di server, 0 bila belum ada. */
    val serverSessionId: Long = 0L
)
