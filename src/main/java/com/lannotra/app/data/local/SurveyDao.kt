/*
 * Room data-access interface for the surveys table that reads all or active rows, upserts in bulk,
 * deletes everything, or deactivates everything.
 */
package com.lannotra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SurveyDao {
    @Query("SELECT * FROM surveys ORDER BY createdAt DESC")
    suspend fun getAll(): List<SurveyEntity>

    @Query("SELECT * FROM surveys WHERE isActive = 1")
    suspend fun getActive(): List<SurveyEntity>

    /**
     * A row whose key conflicts with an existing one replaces it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<SurveyEntity>)

    @Query("DELETE FROM surveys")
    suspend fun clear()

    @Query("UPDATE surveys SET isActive = 0")
    suspend fun deactivateAll()
}
