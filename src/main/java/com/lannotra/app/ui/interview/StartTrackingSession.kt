package com.lannotra.app.ui.interview

import android.util.Log
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.di.AppModule
import org.json.JSONArray

private suspend fun InterviewActivity.startTrackingSession() {
    val repo = AppModule.provideRepository(this)
    // One empty answer per question keeps answer indices aligned with the question indices.
    val emptyAnswers = JSONArray().apply {
        questions.forEach { put("") }
    }.toString()

    val session = TrackingSessionEntity(
        0L,
        userId,
        respondentName,
        surveyCode,
        surveyName,
        startTimeText,
        "",
        0L,
        "[]",
        emptyAnswers,
        0.0,
        0.0,
        0.0,
        0.0,
        false,
        false,
        "BELUM_TERKIRIM"
    )

    // The session is saved and its id persisted before monitoring starts.
    sessionId = repo.saveTrackingSession(session)
    persistActiveSessionId(sessionId)

    // A monitoring failure is only logged, and the tracking service still starts.
    val monitoringResult = repo.startMonitoring(session)
    monitoringResult.onFailure { err ->
        Log.w("InterviewActivity", "startMonitoring failed: ${err.message}")
    }

    startTrackingService()
}
