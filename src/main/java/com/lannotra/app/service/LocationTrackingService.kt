package com.lannotra.app.service

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.lannotra.app.R
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.util.LocationStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File

/**
 * Records the running interview's location track. Started with the "sessionId" extra; restarted
 * without it, it falls back to the id InterviewActivity persists. Every fix goes to LocationStore
 * and the whole track is written to the session row.
 */
class LocationTrackingService : Service(), LocationListener {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val writeLock = Mutex()
    private var sessionId = -1L
    private var listening = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startInForeground()

        val id = intent?.getLongExtra("sessionId", -1L)?.takeIf { it > 0L }
            ?: getSharedPreferences("lannotra_tracking_service", MODE_PRIVATE).getLong("sessionId", -1L)
        // A different session starts a new track; the same session keeps adding to its track.
        if (id > 0L && id != sessionId) {
            sessionId = id
            LocationStore.clear()
        }
        LocationStore.rootDetected = isDeviceRooted()

        startListening()
        return START_STICKY
    }

    private fun startInForeground() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Pelacakan lokasi", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_location)
            .setContentTitle("Wawancara berlangsung")
            .setContentText("Lokasi sedang direkam")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    @Suppress("MissingPermission")
    private fun startListening() {
        if (listening || !hasLocationPermission()) return
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // The passive provider would hand back the other providers' fixes a second time
        locationManager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }.forEach { provider ->
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, this, Looper.getMainLooper())
        }
        listening = true
    }

    private fun hasLocationPermission(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }

    /** A plain check for an su binary in the usual places. */
    private fun isDeviceRooted(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su").any { File(it).exists() }

    override fun onLocationChanged(location: Location) {
        LocationStore.add(location.latitude, location.longitude)
        val mock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else {
            @Suppress("DEPRECATION") location.isFromMockProvider
        }
        if (mock) LocationStore.mockDetected = true

        val id = sessionId
        if (id <= 0L) return
        val first = LocationStore.firstPoint() ?: return
        val last = LocationStore.lastPoint() ?: return
        val trackingJson = LocationStore.toJson()
        val rootDetected = LocationStore.rootDetected
        val mockDetected = LocationStore.mockDetected
        // Started on the main thread, so the writes queue on the lock in the order of the fixes and
        // an older track never overwrites a newer one
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                writeLock.withLock {
                    AppDatabase.getInstance(this@LocationTrackingService).sessionDao().updateTracking(
                        id, trackingJson, rootDetected, mockDetected, first.lat, first.lng, last.lat, last.lng
                    )
                }
            } catch (e: Exception) {
                Log.e("LocationTrackingService", "Failed to write the track", e)
            }
        }
    }

    // Abstract before API 30, so they are implemented here for older devices
    override fun onProviderEnabled(provider: String) = Unit
    override fun onProviderDisabled(provider: String) = Unit
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

    override fun onDestroy() {
        (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        listening = false
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val CHANNEL_ID = "lannotra_tracking"
        const val NOTIFICATION_ID = 1201
        const val UPDATE_INTERVAL_MS = 5000L
    }
}
