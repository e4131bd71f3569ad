/*
 * Schedules the periodic background sync again after the device finishes booting, so it runs
 * without the app being opened. Other broadcasts and a null intent are ignored.
 */
package com.lannotra.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.lannotra.app.service.SyncWorker
import java.util.concurrent.TimeUnit

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Repeats every 15 minutes, the shortest interval WorkManager allows for periodic
            // work, and runs only while a network connection is available.
            val syncWork = PeriodicWorkRequestBuilder<SyncWorker>(
                15,
                TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .build()

            // One named job: a later boot keeps the scheduled sync instead of adding another.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("periodic_sync", ExistingPeriodicWorkPolicy.KEEP, syncWork)
        }
    }
}
