/*
 * Runs as a WorkManager job that sends pending sessions through the repository; any throwable
 * yields a retry rather than a failure.
 */
package com.lannotra.app.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lannotra.app.LannotraApp
import com.lannotra.app.data.Repository

class SyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * The LannotraApp instance must already exist when the worker is constructed.
     */
    private val repository = Repository(
        LannotraApp.getInstance().database,
        LannotraApp.getInstance().preferences
    )

    override suspend fun doWork(): Result =
        try {
            repository.syncPendingSessions()
            Result.success()
        } catch (_: Throwable) {
            Result.retry()
        }
}
