package com.lannotra.app.data

import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.SurveyEntity
import com.lannotra.app.data.local.TrackingSessionEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

class Repository(
    private val database: AppDatabase
) {

    private fun getOrBlank(list: List<String>, index: Int): String {
        // Out-of-range indices, negative ones included, yield "" instead of throwing.
        return if (index in list.indices) list[index].trim() else ""
    }

    // Passes a JSON array through unchanged; otherwise turns a '|'-separated list into one.
    private fun toJsonArrayString(value: String): String {
        val raw = value.trim()
        // Blank input gives an empty array, not one holding an empty string.
        if (raw.isBlank()) return "[]"
        // Only the outer brackets are checked; the text inside is returned without parsing.
        if (raw.startsWith("[") && raw.endsWith("]")) return raw

        // Empty segments are dropped, so "a| |b|" becomes ["a","b"].
        val values = raw.split("|").map { it.trim() }.filter { it.isNotEmpty() }
        return JSONArray(values).toString()
    }

    /**
     * Database calls switch to the IO dispatcher, so callers on the main thread don't block.
     */
    suspend fun storeSurveyList(items: List<SurveyEntity>): Unit = withContext(Dispatchers.IO) {
        database.syncSurveyList(items)
    }

    suspend fun getLocalSurveys(): List<SurveyEntity> = withContext(Dispatchers.IO) {
        database.surveyDao().getAll()
    }

    suspend fun getActiveSurveys(): List<SurveyEntity> = withContext(Dispatchers.IO) {
        database.surveyDao().getActive()
    }

    suspend fun saveTrackingSession(session: TrackingSessionEntity): Long {
        return withContext(Dispatchers.IO) { database.sessionDao().insert(session) }
    }

    suspend fun getHistory(): List<TrackingSessionEntity> {
        return withContext(Dispatchers.IO) {
            database.sessionDao().getAll().map { session -> normalizeSessionState(session) }
        }
    }

    suspend fun getPendingSessions(): List<TrackingSessionEntity> {
        return withContext(Dispatchers.IO) {
            database.sessionDao().getUnfinishedSessions().map { session -> normalizeSessionState(session) }
        }
    }

    suspend fun getOngoingSessions(): List<TrackingSessionEntity> {
        return withContext(Dispatchers.IO) {
            database.sessionDao().getUnfinishedSessions().map { session -> normalizeSessionState(session) }
        }
    }
}
