/*
 * Records an interview as a local session row and sends it to the server, reporting user-facing
 * outcomes through one message flow. startSession creates the row and returns its id. That id is
 * then passed to saveProgress or saveProgressNow, which overwrite the row during the interview,
 * and to saveInterview for the final save with an end time. submitInterview reads the stored row
 * back, uploads it and marks it sent. Every save takes a fresh snapshot of the shared
 * LocationStore state (the track JSON, its first and last points, and the root and mock flags), so
 * each row reflects the location data as of that call.
 */
package com.lannotra.app.ui.interview

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.util.LocationStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class InterviewViewModel(private val repository: Repository) : ViewModel() {

    /**
     * Starts as null and holds the latest status text. Because a StateFlow drops a value equal to
     * the current one, writing the same text twice in a row does not notify collectors a second
     * time.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /**
     * Saves a new session row with no answers, an empty track and no end time, then starts
     * monitoring on the server, and returns the row's id.
     */
    suspend fun startSession(
        userId: String,
        respondentName: String,
        surveyCode: String,
        surveyName: String,
        startTimeText: String
    ): Long {
        // The arguments are positional, so their order must match the TrackingSessionEntity
        // constructor. The four 0.0 values are the first and last coordinates, and the two false
        // values are the root and mock flags.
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
            "[]",
            0.0,
            0.0,
            0.0,
            0.0,
            false,
            false,
            "BELUM_TERKIRIM"
        )

        // The session is saved before monitoring starts.
        val sessionId = repository.saveTrackingSession(session)

        // A failed start is only logged. The row already exists and its id is still returned, so
        // the caller carries on even if monitoring never began.
        val monitoringResult = repository.startMonitoring(session)
        monitoringResult.onFailure { err ->
            Log.w("InterviewViewModel", "startMonitoring failed: ${err.message}")
        }
        return sessionId
    }

    /**
     * When sessionId is 0 (the default), a new row is inserted. For example, 0 leads to
     * saveTrackingSession, while 42 leads to updateTrackingSession on row 42. A failure sets an
     * error message instead of throwing, so the caller cannot tell the outcome except through
     * message.
     */
    suspend fun saveInterview(
        userId: String,
        namaResponden: String,
        kodeSurvei: String,
        namaSurvei: String,
        startTime: String,
        endTime: String,
        durasiDetik: Long,
        jawabanJson: String,
        sessionId: Long = 0L  // 0 = INSERT baru, >0 = UPDATE existing
    ) {
        withContext(Dispatchers.IO) {
            try {
                // Each LocationStore read is guarded on its own, so one failing read falls back to
                // "[]" or 0.0 without losing the others or aborting the save. A missing point also
                // gives 0.0 through the elvis operator.
                val lokasiJson  = try { LocationStore.toJson() }      catch (e: Exception) { "[]" }
                val lokasiMulaiLat = try { LocationStore.firstPoint()?.lat ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiMulaiLng = try { LocationStore.firstPoint()?.lng ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiAkhirLat = try { LocationStore.lastPoint()?.lat ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiAkhirLng = try { LocationStore.lastPoint()?.lng ?: 0.0 } catch (e: Exception) { 0.0 }
                val rootDetected = LocationStore.rootDetected
                val mockDetected = LocationStore.mockDetected

                val session = TrackingSessionEntity(
                    id                = sessionId,
                    userId            = userId,
                    namaResponden     = namaResponden,
                    kodeSurvei        = kodeSurvei,
                    namaSurvei        = namaSurvei,
                    waktuMulai        = startTime,
                    waktuSelesai      = endTime,
                    durasiDetik       = durasiDetik,
                    trackingJson      = lokasiJson,
                    jawabanJson       = jawabanJson,
                    firstLat          = lokasiMulaiLat,
                    firstLng          = lokasiMulaiLng,
                    lastLat           = lokasiAkhirLat,
                    lastLng           = lokasiAkhirLng,
                    rootDetected      = rootDetected,
                    mockGpsDetected   = mockDetected,
                    statusKirim       = "BELUM_TERKIRIM"
                )
                // UPDATE jika sudah ada progress (sessionId > 0), INSERT jika baru
                if (sessionId > 0) repository.updateTrackingSession(session)
                else               repository.saveTrackingSession(session)
                // This is set only after the repository call returns without throwing, so it
                // confirms the write.
                _message.value = "Data wawancara tersimpan"
            } catch (e: Exception) {
                // Any failure in building or writing the row ends up here, including failures from
                // the repository call.
                _message.value = "Gagal menyimpan data: ${e.message}"
                e.printStackTrace()
            }
        }
    }

    /**
     * Save progress ke DB secara diam-diam (tidak emit _message).
     * Menggunakan sessionId yang sama sehingga selalu UPDATE, bukan INSERT duplikat.
     */
    fun saveProgress(
        sessionId: Long,
        userId: String,
        namaResponden: String,
        kodeSurvei: String,
        namaSurvei: String,
        waktuMulai: String,
        durasiDetik: Long,
        jawabanJson: String
    ) {
        // This launches and returns at once, so the caller does not wait for the write. The job is
        // cancelled together with viewModelScope when the ViewModel is cleared. Failures are only
        // printed and are never shown through message.
        viewModelScope.launch {
            try {
                val lokasiJson     = try { LocationStore.toJson() } catch (e: Exception) { "[]" }
                val lokasiMulaiLat = try { LocationStore.firstPoint()?.lat ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiMulaiLng = try { LocationStore.firstPoint()?.lng ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiAkhirLat = try { LocationStore.lastPoint()?.lat ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiAkhirLng = try { LocationStore.lastPoint()?.lng ?: 0.0 } catch (e: Exception) { 0.0 }
                val rootDetected   = LocationStore.rootDetected
                val mockDetected   = LocationStore.mockDetected

                // waktuSelesai stays empty here, which keeps a progress row apart from a finished
                // one written by saveInterview with endTime.
                val session = TrackingSessionEntity(
                    id                = sessionId,
                    userId            = userId,
                    namaResponden     = namaResponden,
                    kodeSurvei        = kodeSurvei,
                    namaSurvei        = namaSurvei,
                    waktuMulai        = waktuMulai,
                    waktuSelesai      = "",
                    durasiDetik       = durasiDetik,
                    trackingJson      = lokasiJson,
                    jawabanJson       = jawabanJson,
                    firstLat          = lokasiMulaiLat,
                    firstLng          = lokasiMulaiLng,
                    lastLat           = lokasiAkhirLat,
                    lastLng           = lokasiAkhirLng,
                    rootDetected      = rootDetected,
                    mockGpsDetected   = mockDetected,
                    statusKirim       = "BELUM_TERKIRIM"
                )
                // This always updates and never inserts, so sessionId must be the id returned by
                // startSession for the write to reach an existing row.
                repository.updateTrackingSession(session)
                // TIDAK emit _message (silent background save)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Save progress langsung di IO dan menunggu hingga selesai (tidak emit _message).
     */
    suspend fun saveProgressNow(
        sessionId: Long,
        userId: String,
        namaResponden: String,
        kodeSurvei: String,
        namaSurvei: String,
        waktuMulai: String,
        durasiDetik: Long,
        jawabanJson: String
    ) {
        // Unlike saveProgress, this suspends the caller until the update has finished. That lets a
        // caller make sure the row is written before doing something that depends on it. Errors
        // are still only printed.
        withContext(Dispatchers.IO) {
            try {
                val lokasiJson     = try { LocationStore.toJson() } catch (e: Exception) { "[]" }
                val lokasiMulaiLat = try { LocationStore.firstPoint()?.lat ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiMulaiLng = try { LocationStore.firstPoint()?.lng ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiAkhirLat = try { LocationStore.lastPoint()?.lat ?: 0.0 } catch (e: Exception) { 0.0 }
                val lokasiAkhirLng = try { LocationStore.lastPoint()?.lng ?: 0.0 } catch (e: Exception) { 0.0 }
                val rootDetected   = LocationStore.rootDetected
                val mockDetected   = LocationStore.mockDetected

                val session = TrackingSessionEntity(
                    id                = sessionId,
                    userId            = userId,
                    namaResponden     = namaResponden,
                    kodeSurvei        = kodeSurvei,
                    namaSurvei        = namaSurvei,
                    waktuMulai        = waktuMulai,
                    waktuSelesai      = "",
                    durasiDetik       = durasiDetik,
                    trackingJson      = lokasiJson,
                    jawabanJson       = jawabanJson,
                    firstLat          = lokasiMulaiLat,
                    firstLng          = lokasiMulaiLng,
                    lastLat           = lokasiAkhirLat,
                    lastLng           = lokasiAkhirLng,
                    rootDetected      = rootDetected,
                    mockGpsDetected   = mockDetected,
                    statusKirim       = "BELUM_TERKIRIM"
                )
                repository.updateTrackingSession(session)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun submitInterview(sessionId: Long) {
        withContext(Dispatchers.IO) {
            try {
                // The upload sends the stored row, not the caller's in-memory values, so any
                // progress not yet saved is not included.
                val session = repository.getSessionById(sessionId)
                if (session == null) {
                    _message.value = "Sesi tidak ditemukan"
                    // This leaves only the withContext block. Nothing is uploaded when the row is
                    // absent.
                    return@withContext
                }
                val result = repository.uploadSession(session)
                // Success needs both a successful Result and a response whose success flag is
                // true. A delivered response with success false or null counts as a failure.
                if (result.isSuccess && result.getOrNull()?.success == true) {
                    // The row is marked sent only after a confirmed upload, so a failed attempt
                    // leaves it eligible to be submitted again.
                    repository.markSessionSent(sessionId)
                    _message.value = "Data berhasil dikirim"
                } else {
                    // The reported text prefers the exception message, then the response's
                    // message, then "Unknown". For example, a successful Result whose body has
                    // success=false and message "x" produces "Gagal mengirim data: x".
                    val errMsg = result.exceptionOrNull()?.message
                        ?: result.getOrNull()?.message
                        ?: "Unknown"
                    _message.value = "Gagal mengirim data: $errMsg"
                }
            } catch (e: Exception) {
                // This catches failures outside the Result, such as ones thrown by getSessionById
                // or markSessionSent. If markSessionSent throws after a successful upload, this
                // error text replaces the success message.
                _message.value = "Gagal mengirim: ${e.message}"
            }
        }
    }
}
