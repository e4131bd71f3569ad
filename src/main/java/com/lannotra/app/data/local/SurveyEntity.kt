/*
 * Room entity for the surveys table, one row per kodeSurvei; createdAt defaults to the clock time
 * when the object is built, not when it is inserted.
 */
package com.lannotra.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "surveys")
data class SurveyEntity(
    @PrimaryKey val kodeSurvei: String,
    val namaSurvei: String,
    val pertanyaanJson: String,
    val roster: String = "",
    val pertanyaanRosterJson: String = "[]",  // JSON array pertanyaan roster (opsional)
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
