package com.lannotra.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.withTransaction

@Database(entities = [TrackingSessionEntity::class, SurveyEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sessionDao(): TrackingSessionDao
    abstract fun surveyDao(): SurveyDao

    /**
     * Stores a fetched survey list in one transaction: the stored surveys are deactivated (kept,
     * so a resumed session still finds its questions) and the fetched ones written.
     */
    suspend fun syncSurveyList(items: List<SurveyEntity>) = withTransaction {
        surveyDao().deactivateAll()
        surveyDao().insertAll(items)
    }

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        // One database per process.
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "lannotra.db")
                    .build()
                    .also { instance = it }
            }
    }
}
