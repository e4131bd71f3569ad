package com.lannotra.app.util

import org.json.JSONArray
import org.json.JSONObject

data class LocationPoint(val lat: Double, val lng: Double)

/**
 * In-memory track of the running session, filled by LocationTrackingService and read when the
 * session row is saved. The service adds on the main thread while savers read on IO threads, so
 * every access is synchronized.
 */
object LocationStore {
    private val points = mutableListOf<LocationPoint>()

    @Volatile var rootDetected: Boolean = false
    @Volatile var mockDetected: Boolean = false

    @Synchronized
    fun add(lat: Double, lng: Double) {
        points += LocationPoint(lat, lng)
    }

    /** Starts a new track: the points and the mock flag of the previous session are dropped. */
    @Synchronized
    fun clear() {
        points.clear()
        mockDetected = false
    }

    @Synchronized
    fun firstPoint(): LocationPoint? = points.firstOrNull()

    @Synchronized
    fun lastPoint(): LocationPoint? = points.lastOrNull()

    /** A JSON array of {"lat", "lng"} objects, as HistoryDetailActivity reads it. */
    @Synchronized
    fun toJson(): String = JSONArray().apply {
        points.forEach { put(JSONObject().put("lat", it.lat).put("lng", it.lng)) }
    }.toString()
}
