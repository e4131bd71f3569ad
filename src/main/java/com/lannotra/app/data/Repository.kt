/*
 * Wraps the backend API, the spreadsheet CSV exports, PreferencesManager and AppDatabase behind
 * suspend functions that do their work on Dispatchers.IO. Login and registration turn HTTP
 * responses into Result values and pull readable messages out of JSON error bodies. Survey and
 * menu-button lists are downloaded as CSV, split by a quote-aware line parser and mapped to
 * entities or MoreButton values. Tracking sessions are stored locally with statusKirim set to
 * BELUM_TERKIRIM or TERKIRIM. The upload, update and full-sync paths first replace local photo
 * paths in the answers with uploaded URLs, then send the session, and on a JSON reply with success
 * true they store the server session_id and mark the row TERKIRIM.
 */
package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.PreferencesManager
import com.lannotra.app.data.local.SessionData
import com.lannotra.app.data.local.SurveyEntity
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.data.remote.LoginResponse
import com.lannotra.app.data.remote.RegisterResponse
import com.lannotra.app.data.remote.RetrofitClient
import com.lannotra.app.data.remote.SyncResponse
import com.lannotra.app.util.LocationStore
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the database and preferences handles passed in. Every network call goes through the
 * RetrofitClient object rather than an injected client, so an instance keeps no network state of
 * its own.
 */
class Repository(
    private val database: AppDatabase,
    private val preferences: PreferencesManager
) {

    companion object {
        private const val MORE_BUTTONS_SHEET_ID = "YOUR_MORE_BUTTONS_SHEET_ID"
        private const val TAG = "Repository"
    }

    // ========== API Calls ==========
    /** Login via backend API */
    suspend fun login(username: String, password: String): Result<LoginResponse> = withContext(Dispatchers.IO) {
        // Both this wrapper and loginRequest switch to Dispatchers.IO. withContext does not
        // re-dispatch when the context already uses the same dispatcher, so the nested switch
        // costs almost nothing.
        loginRequest(username, password)
    }

    /** Register via backend API */
    suspend fun register(
        fullName: String,
        email: String,
        username: String,
        password: String,
        phone: String,
        nik: String,
        idSobat: String,
        position: String
    ): Result<RegisterResponse> = withContext(Dispatchers.IO) {
        // registerRequest declares username before email, so the arguments are reordered here to
        // match it. Both are Strings, so swapping them would compile and silently send the email
        // as the username.
        registerRequest(fullName, username, email, password, phone, nik, idSobat, position)
    }

    private suspend fun loginRequest(
        username: String,
        password: String
    ): Result<LoginResponse> = withContext(Dispatchers.IO) {
        // Only the transport call is wrapped here, so a network exception returns a failure at
        // once, before any status code or body is inspected.
        val response = runCatching { RetrofitClient.apiService.login(username, password) }
            .getOrElse { return@withContext Result.failure(it) }
        // Anything thrown inside this block becomes Result.failure, so non-2xx codes and empty
        // bodies reach the caller the same way network errors do.
        runCatching {
            if (!response.isSuccessful) {
                // errorBody().string() reads the stream, so it is read only once. A JSON body such
                // as {"error":"wrong password"} yields "wrong password"; otherwise the fallback
                // text includes the HTTP status message.
                val bodyText = response.errorBody()?.string()
                val apiMessage = parseErrorMessage(bodyText)
                throw Exception(apiMessage ?: "Login gagal: ${response.message()}")
            }
            // A 2xx response whose body could not be converted to a LoginResponse still counts as
            // a failure.
            response.body() ?: throw Exception("Login response kosong")
        }
    }

    private suspend fun registerRequest(
        fullName: String,
        username: String,
        email: String,
        password: String,
        phone: String,
        nik: String,
        idSobat: String,
        position: String
    ): Result<RegisterResponse> = withContext(Dispatchers.IO) {
        val response = runCatching {
            RetrofitClient.apiService.register(
                fullName,
                username,
                email,
                password,
                phone,
                nik,
                idSobat,
                position
            )
        }.getOrElse { return@withContext Result.failure(it) }
        runCatching {
            if (!response.isSuccessful) {
                val bodyText = response.errorBody()?.string()
                val apiMessage = parseErrorMessage(bodyText)
                throw Exception(apiMessage ?: "Pendaftaran gagal: ${response.message()}")
            }
            val body = response.body() ?: throw Exception("Respons pendaftaran kosong")
            // Unlike login, registration also checks the success flag inside a 2xx body, so an
            // HTTP 200 with success false fails with the server's message, or the fallback when
            // message is null.
            if (!body.success) {
                throw Exception(body.message ?: "Pendaftaran gagal")
            }
            body
        }
    }

    // ========== Session & Status ==========
    /** Extract readable error message from JSON error body */
    private fun parseErrorMessage(errorBody: String?): String? {
        // Returning null for a null or blank body lets each caller use its own fallback text with
        // the HTTP message.
        if (errorBody.isNullOrBlank()) return null
        return try {
            val json = JSONObject(errorBody)
            // "error" wins over "message", and blank values count as absent because optString
            // returns "" for missing keys. Example: {"error":"","message":"Username taken"} gives
            // "Username taken". A body that is not a JSON object throws inside the try and yields
            // null.
            json.optString("error").ifBlank { null }
                ?: json.optString("message").ifBlank { null }
        } catch (_: Exception) { null }
    }

    /** Save session data from login response */
    suspend fun saveUserSession(token: String, userId: String, username: String, name: String) {
        preferences.saveUser(token, userId, username, name)
    }

    /** Clear session / logout */
    suspend fun clearSession() = preferences.clearUser()

    /** Get stored session flow */
    suspend fun getStoredSession(): Flow<SessionData> = preferences.sessionData

    /** Uploads local photo answers and replaces their file paths with the returned URLs */
    private suspend fun prepareJawabanForUpload(session: TrackingSessionEntity): String {
        // If jawabanJson is not a JSON array it is returned unchanged and no photo is uploaded.
        val jawabanList = try {
            JSONArray(session.jawabanJson)
        } catch (_: Throwable) {
            return session.jawabanJson
        }

        var jawabanListChanged = false
        // An answer counts as a photo only when its "jawaban" value names an existing regular
        // file. Text answers and values that are already URLs fail the isFile check and are left
        // alone.
        for (i in 0 until jawabanList.length()) {
            val item = jawabanList.optJSONObject(i) ?: continue
            val jawabanValue = item.optString("jawaban", "")
            val file = File(jawabanValue)

            if (!file.isFile) continue

            // A non-blank "foto_url_lama" is passed to uploadPhoto as replacedUrl, and a blank
            // value becomes null.
            val replacedUrl = item.optString("foto_url_lama", "").takeIf { it.isNotBlank() }
            val uploadResult = uploadPhoto(session.namaSurvei, file, replacedUrl)

            // The first failed upload throws out of this method. Nothing has been written to the
            // database yet, so on the next call every photo of this session is tried again,
            // including those that did upload.
            if (uploadResult.isFailure) {
                throw uploadResult.exceptionOrNull() ?: Exception("Upload foto gagal")
            }

            // Once the path is replaced by the returned URL, File(url).isFile is false on later
            // calls, so the same photo is not uploaded twice. Removing "foto_url_lama" keeps the
            // old URL from being sent again.
            item.put("jawaban", uploadResult.getOrThrow())
            item.remove("foto_url_lama")
            jawabanListChanged = true
        }

        // With no photo replaced, the original string is returned and the database is not touched.
        if (!jawabanListChanged) return session.jawabanJson

        val updatedJson = jawabanList.toString()
        // The URLs are saved before the session itself is sent, so if the session request then
        // fails, a retry does not upload the photos again. updateTrackingSession keeps the stored
        // trackingJson when this copy's value is blank or "[]".
        updateTrackingSession(session.copy(jawabanJson = updatedJson))
        return updatedJson
    }

    private suspend fun uploadPhoto(surveyName: String, file: File, replacedUrl: String? = null): Result<String> {
        return runCatching {
            val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
            // The photo goes in the multipart field "foto" under the file's own name.
            val multipartBody = MultipartBody.Part.createFormData("foto", file.name, requestBody)
            val surveyNameBody = RequestBody.create("text/plain".toMediaTypeOrNull(), surveyName)
            val replacedUrlBody = replacedUrl?.let { RequestBody.create("text/plain".toMediaTypeOrNull(), it) }

            val apiService = RetrofitClient.getApiService()
            val response = apiService.uploadPhoto(multipartBody, surveyNameBody, replacedUrlBody)
            val body = response.body()

            // Success needs all four conditions: a 2xx code, a parsed body, success true and a
            // non-blank url. Otherwise the server's message is used, or a text such as "Upload
            // foto gagal: 413" built from the HTTP code.
            if (!response.isSuccessful || body == null || !body.success || body.url.isNullOrBlank()) {
                throw Exception(body?.message ?: "Upload foto gagal: ${response.code()}")
            }
            // The runCatching result is this URL string, which prepareJawabanForUpload writes into
            // the answer.
            body.url
        }
    }

    // ========== Survey & Sheets Import ==========

    suspend fun fetchSurveys(): List<SurveyEntity> = withContext(Dispatchers.IO) {
        val surveySheetId = "YOUR_SURVEY_SHEET_ID"
        // The sheet is read through its gviz query endpoint with CSV output, on whatever host
        // RetrofitClient.sheetHost holds.
        val surveyUrl = "${RetrofitClient.sheetHost}/spreadsheets/d/$surveySheetId/gviz/tq?tqx=out:csv"

        Log.d(TAG, "Fetching surveys from: $surveyUrl")
        // An HTTP error, a null body and a thrown exception all end as an empty list. Callers
        // cannot tell "no surveys" from "fetch failed" except through the log.
        runCatching {
            val apiService = RetrofitClient.getApiService()
            val response = apiService.fetchSurveyCsv(surveyUrl)
            Log.d(TAG, "Response code: ${response.code()}")

            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    val surveys = parseSurveyCsv(responseBody)
                    Log.d(TAG, "Parsed ${surveys.size} surveys")
                    surveys
                } else {
                    Log.d(TAG, "Response body is null")
                    emptyList()
                }
            } else {
                Log.d(TAG, "Response not successful: ${response.message()}")
                emptyList()
            }
        }.getOrElse { error ->
            Log.e(TAG, "fetchSurveys error: ${error.message}", error)
            emptyList()
        }
    }

    /**
     * Parse CSV survey (Google Sheet) dengan kolom:
     * - Nama Survei (atau "Nama Survey")
     * - Kode Survei (atau "Kode Survey")
     * - Pertanyaan (array JSON string)
     * - Roster (kode roster, kosong jika tidak ada)
     * - Pertanyaan Roster (array JSON string untuk pertanyaan yang berulang)
     * - Status (opsional; jika kolom ada, hanya "1" dianggap aktif)
     * Tanpa header yang dikenali, urutan kolom di atas dipakai apa adanya.
     */
    private fun parseSurveyCsv(responseBody: ResponseBody): List<SurveyEntity> {
        // Each physical line is treated as one record: lines are trimmed and blank ones dropped
        // before parsing, so a quoted field spanning several lines is split into separate rows.
        val reader = BufferedReader(InputStreamReader(responseBody.byteStream()))
        val allLines = reader.readLines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        Log.d(TAG, "CSV lines: ${allLines.size}")

        // A header plus at least one data row is needed. A header-only sheet returns an empty
        // list.
        if (allLines.size < 2) {
            Log.d(TAG, "CSV has no data rows")
            return emptyList()
        }

        // Header cells are normalized the same way as the candidates in columnIndex, for example "
        // Nama Survei" becomes "nama_survei".
        val headerFields = splitCsvLine(allLines.first()).map { normalizeHeader(it) }
        // One matching header cell is enough to switch to name-based lookup. When none match, the
        // first line is still dropped by drop(1) below, and the fixed positions 0 to 4 are used.
        val hasKnownHeaders = headerFields.any { it in setOf(
            "nama", "namasurvei", "namasurvey", "nama_survei", "nama_survey",
            "kode", "kodesurvei", "kodesurvey", "kode_survei", "kode_survey",
            "pertanyaan", "roster", "pertanyaan_roster",
            "status", "aktif", "active"
        ) }

        val namaIndex = if (hasKnownHeaders) {
            // Candidates are tried in the order listed, and a column that is not found gives -1,
            // which getOrBlank turns into an empty value for every row. Spaced candidates such as
            // "nama survei" normalize to their underscore forms.
            columnIndex(headerFields, "namasurvei", "namasurvey", "nama_survei", "nama_survey", "nama survei", "nama survey", "nama", "survey", "survei")
        } else 0
        val kodeIndex = if (hasKnownHeaders) {
            columnIndex(headerFields, "kodesurvei", "kodesurvey", "kode_survei", "kode_survey", "kode survei", "kode survey", "kode", "code")
        } else 1
        val pertanyaanIndex = if (hasKnownHeaders) {
            columnIndex(headerFields, "pertanyaan", "pertanyaan_json", "questions", "question")
        } else 2
        val rosterIndex = if (hasKnownHeaders) {
            columnIndex(headerFields, "roster")
        } else 3
        val pertanyaanRosterIndex = if (hasKnownHeaders) {
            columnIndex(headerFields, "pertanyaan_roster", "pertanyaan roster", "roster_questions", "question_roster", "questions_roster")
        } else 4
        // A status index of -1, whether from headerless input or a header without a status column,
        // makes every row active.
        val statusIndex = if (hasKnownHeaders) {
            columnIndex(headerFields, "status", "aktif", "active")
        } else -1

        // idx is zero-based over data rows only, so idx + 1 is the row number counted from the
        // first row after the header.
        return allLines.drop(1).mapIndexedNotNull { idx, line ->
            val parts = splitCsvLine(line)
            Log.d(TAG, "Row ${idx + 1}: parts=${parts.size}, $parts")

            val namaSurvei = parts.getOrBlank(namaIndex)
            // Rows without a name are skipped, but idx still counts them, so generated codes
            // follow the row's position in the sheet.
            if (namaSurvei.isBlank()) return@mapIndexedNotNull null

            // getOrBlank has already trimmed, so a blank cell counts as empty. Example: the third
            // data row with no code gets "SURV_3".
            val kode = parts.getOrBlank(kodeIndex).ifEmpty {
                "SURV_${idx + 1}"
            }

            val pertanyaan = parts.getOrBlank(pertanyaanIndex).toJsonArrayString()
            val roster = parts.getOrBlank(rosterIndex)
            val pertanyaanRoster = parts.getOrBlank(pertanyaanRosterIndex).toJsonArrayString()
            // Only the exact value "1" (after trimming) marks a row active. "true", "aktif" or "0"
            // all make it inactive.
            val isActive = statusIndex < 0 || parts.getOrBlank(statusIndex) == "1"

            Log.d(TAG, "Survey: $namaSurvei ($kode), roster=$roster")

            // The arguments are positional, so their order must follow SurveyEntity's constructor
            // parameters.
            SurveyEntity(
                kode,
                namaSurvei,
                pertanyaan,
                roster,
                pertanyaanRoster,
                isActive
            )
        }
    }

    /**
     * Priority follows the candidate order, not the header order. Example: with headers ["nama",
     * "nama_survei"] and candidates starting with "namasurvei", "nama_survei", this returns 1.
     */
    private fun columnIndex(headers: List<String>, vararg candidates: String): Int {
        for (candidate in candidates) {
            val idx = headers.indexOf(normalizeHeader(candidate))
            if (idx >= 0) return idx
        }
        return -1
    }

    /**
     * Only single spaces are replaced. A tab or other whitespace inside a header stays as it is
     * and then matches no candidate.
     */
    private fun normalizeHeader(value: String) = value.trim().lowercase().replace(" ", "_")

    /**
     * Splits one CSV line. A doubled quote inside a quoted field becomes a literal quote, a lone
     * quote toggles quoted mode and is not kept, and commas split only outside quotes. Example:
     * a,"b,c","say ""hi""" gives [a, b,c, say "hi"].
     */
    private fun splitCsvLine(line: String): List<String> {
        val values = mutableListOf<String>()
        val current = StringBuilder()
        var inQuotes = false
        var index = 0
        while (index < line.length) {
            val char = line[index]
            when {
                // The bounds check comes before peeking at the next character, so a quote at the
                // very end of the line falls through to the toggle branch.
                char == '"' && inQuotes && index + 1 < line.length && line[index + 1] == '"' -> {
                    current.append('"')
                    // Skips the second quote of the pair; together with the increment below, the
                    // index moves past both.
                    index++
                }
                char == '"' -> inQuotes = !inQuotes
                char == ',' && !inQuotes -> {
                    values.add(current.toString().trim())
                    current.clear()
                }
                else -> current.append(char)
            }
            index++
        }
        // The last field is always added, so a line with n unquoted commas gives n + 1 fields;
        // "a," gives ["a", ""], and an empty line gives one empty field.
        values.add(current.toString().trim())
        return values
    }

    /**
     * Ambil daftar tombol "Lainnya" dari Google Spreadsheet (gviz/csv).
     * Spreadsheet publik dengan kolom: label, link (atau title, url).
     * Baris pertama dianggap header; jika header mengandung "label/title" atau
     * "url/link", kolom tersebut dipakai, selain itu urutan default: kolom pertama
     * sebagai label dan kolom kedua sebagai link.
     */
    suspend fun fetchMoreButtons(): List<MoreButton> = withContext(Dispatchers.IO) {
        // Any HTTP error, empty body or exception yields an empty list, so the menu simply shows
        // no extra buttons.
        runCatching {
            val url =
                "${RetrofitClient.sheetHost}/spreadsheets/d/YOUR_SHEET_ID/gviz/tq?tqx=out:csv"
            // The CSV endpoint used for surveys is reused here with a different sheet URL.
            val response = RetrofitClient.apiService.fetchSurveyCsv(url)
            if (!response.isSuccessful) return@runCatching emptyList()

            // string() reads the whole body into memory, which suits a small sheet.
            val body = response.body()?.string().orEmpty()
            if (body.isBlank()) return@runCatching emptyList()

            val lines = body.lines()
                .map { it.trim() }
                .filter { it.isNotEmpty() }

            if (lines.isEmpty()) return@runCatching emptyList()

            // Deteksi header sederhana
            val headerFields = splitCsvLine(lines.first()).map { it.lowercase() }
            // Detection is by substring on lowercased, untrimmed cells, so "Link URL" or "labels"
            // also count as header cells.
            val hasHeaders = headerFields.any { it.contains("label") || it.contains("title") || it.contains("url") || it.contains("link") }

            // Index 1 drops the first line whether or not hasHeaders is true.
            val listStartIndex = 1 // selalu skip header untuk mendapatkan data
            val result = mutableListOf<MoreButton>()

            for (i in listStartIndex until lines.size) {
                val parts = splitCsvLine(lines[i])
                if (parts.isEmpty()) continue

                // Both indices depend only on the header, so they are the same for every row. When
                // one cell contains both "label" and "link", label and URL point to the same
                // column.
                val labelIdx = if (hasHeaders) headerFields.indexOfFirst { it.contains("label") || it.contains("title") } else -1
                val urlIdx = if (hasHeaders) headerFields.indexOfFirst { it.contains("url") || it.contains("link") } else -1

                // Column 0 is used for the label and column 1 for the URL when no matching header
                // cell was found.
                val labelGuess = if (labelIdx >= 0) labelIdx else 0
                val urlGuess = if (urlIdx >= 0) urlIdx else 1

                val label = parts.getOrNull(labelGuess)?.trim().orEmpty()
                val url = parts.getOrNull(urlGuess)?.trim().orEmpty()

                // Rows missing either the label or the URL are skipped, not reported.
                if (label.isBlank() || url.isBlank()) continue
                result.add(MoreButton(label, url))
            }

            result
        }.getOrElse { emptyList() }
    }

    /**
     * An index of -1 or past the end of a short row gives "" instead of throwing, and the value is
     * trimmed.
     */
    private fun List<String>.getOrBlank(index: Int): String {
        return if (index in indices) this[index].trim() else ""
    }

    // Passes a JSON array through unchanged; otherwise turns a '|'-separated list into one.
    private fun String.toJsonArrayString(): String {
        // Text already wrapped in brackets passes through unchecked. Otherwise it is split on "|":
        // "A|B| |C" becomes ["A","B","C"], and blank input becomes "[]".
        val raw = trim()
        if (raw.isBlank()) return "[]"
        if (raw.startsWith("[") && raw.endsWith("]")) return raw

        val values = raw.split("|").map { it.trim() }.filter { it.isNotEmpty() }
        return JSONArray(values).toString()
    }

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
            // normalizeSessionState may write a corrected status to the database, so reading
            // history can update rows as a side effect.
            database.sessionDao().getAll().map { session -> normalizeSessionState(session) }
        }
    }

    suspend fun getPendingSessions(): List<TrackingSessionEntity> {
        return withContext(Dispatchers.IO) {
            // After normalizing, every session with a blank waktuSelesai is BELUM_TERKIRIM, so the
            // filter can only drop rows from this DAO result that have waktuSelesai set and are
            // already TERKIRIM.
            database.sessionDao().getUnfinishedSessions().map { session -> normalizeSessionState(session) }.filter { it.statusKirim != "TERKIRIM" }
        }
    }

    suspend fun getOngoingSessions(): List<TrackingSessionEntity> {
        return withContext(Dispatchers.IO) {
            database.sessionDao().getUnfinishedSessions().map { session -> normalizeSessionState(session) }
        }
    }

    // =========================
    // SESSION TRACKING
    // =========================

    suspend fun getLatestOngoingSession(): TrackingSessionEntity? = withContext(Dispatchers.IO) {
        // The pick follows the DAO's row order: the first unfinished row whose waktuSelesai is
        // still blank.
        database.sessionDao()
            .getUnfinishedSessions()
            .firstOrNull { it.waktuSelesai.isBlank() }
            ?.let { normalizeSessionState(it) }
    }

    /**
     * Applies the same rule as normalizeSessionState to all unfinished rows at once and returns
     * how many were changed. Example: two rows with a blank waktuSelesai marked TERKIRIM give 2.
     */
    suspend fun repairUnfinishedSessionStatuses(): Int = withContext(Dispatchers.IO) {
        var repaired = 0
        database.sessionDao()
            .getUnfinishedSessions()
            .filter { it.waktuSelesai.isBlank() && it.statusKirim != "BELUM_TERKIRIM" }
            .forEach { session ->
                database.sessionDao().updateStatus(
                    id = session.id,
                    status = "BELUM_TERKIRIM"
                )
                repaired++
            }
        repaired
    }

    // An unfinished session must always be marked as not yet sent.
    private suspend fun normalizeSessionState(session: TrackingSessionEntity): TrackingSessionEntity {
        // This method does not switch dispatchers; every caller here runs it inside
        // withContext(Dispatchers.IO). It returns a copy so callers see the corrected status
        // without reloading the row.
        if (session.waktuSelesai.isBlank() && session.statusKirim != "BELUM_TERKIRIM") {
            database.sessionDao().updateStatus(session.id, "BELUM_TERKIRIM")
            return session.copy(statusKirim = "BELUM_TERKIRIM")
        }
        return session
    }

    suspend fun getPendingFinishedSessions(): List<TrackingSessionEntity> = withContext(Dispatchers.IO) {
        database.sessionDao().getPendingFinishedSessions("BELUM_TERKIRIM")
    }

    suspend fun getUnsentFinishedSessions(): List<TrackingSessionEntity> = withContext(Dispatchers.IO) {
        database.sessionDao().getUnsentFinishedSessions("TERKIRIM")
    }

    suspend fun getSessionById(id: Long): TrackingSessionEntity? = withContext(Dispatchers.IO) {
        database.sessionDao().getById(id)?.let { normalizeSessionState(it) }
    }

    suspend fun updateTrackingSession(session: TrackingSessionEntity): Unit = withContext(Dispatchers.IO) {
        // The stored row is read first so tracking data already saved is not overwritten by an
        // empty value.
        val existing = database.sessionDao().getById(session.id)
        // A non-empty incoming trackingJson wins, then a non-empty stored one, then the incoming
        // value. Example: incoming "[]" with stored "[{…}]" keeps the stored array. When no row
        // has this id, existing is null and the incoming value is used.
        val safeTrackingJson = when {
            session.trackingJson.isNotBlank() && session.trackingJson != "[]" -> session.trackingJson
            !existing?.trackingJson.isNullOrBlank() && existing?.trackingJson != "[]" -> existing?.trackingJson ?: session.trackingJson
            else -> session.trackingJson
        }

        // Only these fields are passed. userId, namaResponden, kodeSurvei, waktuMulai and
        // serverSessionId are not part of this call.
        database.sessionDao().updateSession(
            id = session.id,
            waktuSelesai = session.waktuSelesai,
            durasiDetik = session.durasiDetik,
            trackingJson = safeTrackingJson,
            jawabanJson = session.jawabanJson,
            firstLat = session.firstLat,
            firstLng = session.firstLng,
            lastLat = session.lastLat,
            lastLng = session.lastLng,
            statusKirim = session.statusKirim
        )
    }

    // ─── Sync ─────────────────────────────────────────────────────────────────
    suspend fun markSessionSent(id: Long): Unit = withContext(Dispatchers.IO) {
        database.sessionDao().updateStatus(id, "TERKIRIM")
    }

    suspend fun markSessionPending(id: Long): Unit = withContext(Dispatchers.IO) {
        database.sessionDao().updateStatus(id, "BELUM_TERKIRIM")
    }

    suspend fun uploadSession(entity: TrackingSessionEntity): Result<SyncResponse> = withContext(Dispatchers.IO) {
        // The wrapper switches to IO; uploadSessionRequest itself does not.
        uploadSessionRequest(entity)
    }

    private suspend fun uploadSessionRequest(session: TrackingSessionEntity): Result<SyncResponse> {
        // The catch takes every Throwable, including a photo upload failure thrown by
        // prepareJawabanForUpload, and returns it as Result.failure.
        return try {
            // Sessions with a blank waktuSelesai are refused before any photo is uploaded or any
            // request is made.
            if (session.waktuSelesai.isBlank()) {
                return Result.failure(Exception("Sesi belum selesai, tidak dapat dikirim."))
            }
            // The stored tracking is sent unless it is blank or "[]"; then LocationStore.toJson()
            // is used, and if that throws, the stored value is sent as it is.
            val trackingPayload = runCatching {
                if (session.trackingJson.isNotBlank() && session.trackingJson != "[]") {
                    session.trackingJson
                } else {
                    LocationStore.toJson()
                }
            }.getOrElse { session.trackingJson }
            // Photos are uploaded before the session request; a failed photo aborts the whole
            // upload. The returned JSON carries URLs in place of file paths and may already have
            // been saved to the database.
            val jawabanPayload = prepareJawabanForUpload(session)

            // The first non-empty "rosterRows" array among the answers is sent as its own field.
            val rosterPayload = runCatching {
                // The roster is read from the jawabanJson passed in, not from jawabanPayload.
                // Example: answers [{"jawaban":"x"}, {"rosterRows":[]}, {"rosterRows":[{…}]}] send
                // the third array, and any parse error sends "[]".
                val jawabanArray = JSONArray(session.jawabanJson)
                var pick: JSONArray? = null
                for (i in 0 until jawabanArray.length()) {
                    val obj = jawabanArray.optJSONObject(i) ?: continue
                    val rosterRows = obj.optJSONArray("rosterRows") ?: continue
                    if (rosterRows.length() > 0) {
                        pick = rosterRows
                        break
                    }
                }
                pick?.toString() ?: "[]"
            }.getOrDefault("[]")

            val response = RetrofitClient.apiService.uploadSession(
                userId = session.userId,
                namaResponden = session.namaResponden,
                kodeSurvei = session.kodeSurvei,
                namaSurvei = session.namaSurvei,
                waktuMulai = session.waktuMulai,
                waktuSelesai = session.waktuSelesai,
                durasiDetik = session.durasiDetik,
                trackingJson = trackingPayload,
                jawabanJson = jawabanPayload,
                rosterRowsJson = rosterPayload,
                firstLat = session.firstLat,
                firstLng = session.firstLng,
                lastLat = session.lastLat,
                lastLng = session.lastLng,
                rootDetected = if (session.rootDetected) "1" else "0",
                mockGpsDetected = if (session.mockGpsDetected) "1" else "0"
            )
            // Retrofit gives a null body() for non-2xx codes, so errorBody is read then. A failed
            // read is logged and treated as no body.
            val raw = runCatching { response.body()?.string() ?: response.errorBody()?.string() }.getOrElse {
                Log.e(TAG, "uploadSession raw response read failed", it)
                null
            }

            // A non-2xx reply whose JSON body still has success true is accepted: its session_id
            // is stored and the row is marked TERKIRIM.
            if (!response.isSuccessful) {
                Log.e(TAG, "uploadSession failed: code=${response.code()} message=${response.message()} body=$raw")
                val parsedError = runCatching { raw?.let(::JSONObject) }.getOrNull()
                if (parsedError != null && parsedError.optBoolean("success", false)) {
                    val msg = parsedError.optString("message", "")
                    // optLong gives 0 when session_id is missing, and values of 0 or below are not
                    // stored, so the existing local serverSessionId is kept.
                    val serverSessionId = parsedError.optLong("session_id", 0L)
                    if (serverSessionId > 0L) {
                        database.sessionDao().updateServerSessionId(session.id, serverSessionId)
                    }
                    database.sessionDao().updateStatus(session.id, "TERKIRIM")
                    return Result.success(SyncResponse(true, msg))
                }
                // The failure text carries both the HTTP message and the raw body, so the server's
                // explanation reaches the user.
                return Result.failure(Exception("Sinkron gagal: ${response.message()} ${raw ?: ""}"))
            }

            // A 2xx reply with no body is a failure, not a success.
            if (raw.isNullOrBlank()) {
                Log.e(TAG, "uploadSession success response empty")
                return Result.failure(Exception("Sinkron gagal: body kosong"))
            }

            // A misconfigured backend may serve its source file instead of a JSON reply.
            if (raw.trimStart().startsWith("package ") || raw.trimStart().startsWith("import ")) {
                Log.e(TAG, "uploadSession backend returned source text instead of JSON")
                return Result.failure(Exception("Sinkron gagal: endpoint tidak mengembalikan JSON. Periksa URL dan deployment backend."))
            }

            // A body that is not a JSON object is only logged here and handled by the else branch
            // below, with the raw text as the message.
            val parsed = runCatching { JSONObject(raw) }.onFailure {
                Log.e(TAG, "uploadSession parse failed", it)
            }.getOrNull()

            // org.json's optBoolean also accepts the string "true", so {"success":"true"} counts
            // as success too.
            if (parsed != null && parsed.optBoolean("success", false)) {
                val msg = parsed.optString("message", "")
                val serverSessionId = parsed.optLong("session_id", 0L)
                if (serverSessionId > 0L) {
                    database.sessionDao().updateServerSessionId(session.id, serverSessionId)
                }
                database.sessionDao().updateStatus(session.id, "TERKIRIM")
                Result.success(SyncResponse(true, msg))
            } else {
                Log.e(TAG, "uploadSession unexpected success body: $raw")
                // When the body parsed but has no message key, optString gives "", so the raw body
                // appears in the message only when parsing failed.
                Result.failure(Exception("Sinkron gagal: ${parsed?.optString("message") ?: raw}"))
            }
        } catch (e: Throwable) {
            Log.e(TAG, "uploadSession exception: ${e.message}", e)
            Result.failure(e)
        }
    }

    suspend fun updateSessionOnServer(entity: TrackingSessionEntity): Result<SyncResponse> = withContext(Dispatchers.IO) {
        updateSessionOnServerRequest(entity)
    }

    private suspend fun updateSessionOnServerRequest(
        session: TrackingSessionEntity
    ): Result<SyncResponse> {
        return try {
            // Uses the same rule as uploadSessionRequest for choosing the tracking payload: stored
            // value, then LocationStore, then the stored value if LocationStore throws.
            val trackingJsonToSend = if (!session.trackingJson.isBlank() && session.trackingJson != "[]") {
                session.trackingJson
            } else {
                try {
                    LocationStore.toJson()
                } catch (_: Throwable) {
                    session.trackingJson
                }
            }

            // Photos are uploaded, and jawabanJson may be rewritten in the database, before the
            // serverSessionId check below. A session without a server id can therefore have its
            // photos uploaded and still fail.
            val jawabanPayload = prepareJawabanForUpload(session)

            // Extract roster rows from saved jawaban JSON
            val rosterJson = try {
                // A non-object element gives a null obj, and the safe calls skip it; the first
                // non-empty rosterRows array is sent.
                val arr = JSONArray(session.jawabanJson)
                var roster: JSONArray? = null
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i)
                    val r = obj?.optJSONArray("rosterRows")
                    if (r != null && r.length() > 0) { roster = r; break }
                }
                roster?.toString() ?: "[]"
            } catch (_: Throwable) { "[]" }

            val serverSessionId = session.serverSessionId
            // 0 stands for "no server id", the same default used wherever session_id is stored.
            // Only a positive id can be updated on the server.
            if (serverSessionId <= 0) {
                return Result.failure(Exception("Session_id server tidak tersedia. Perbaiki metadata sesi sebelum melakukan update."))
            }

            val response = RetrofitClient.apiService.updateSession(
                sessionId = serverSessionId,
                userId = session.userId,
                namaResponden = session.namaResponden,
                kodeSurvei = session.kodeSurvei,
                namaSurvei = session.namaSurvei,
                waktuMulai = session.waktuMulai,
                waktuSelesai = session.waktuSelesai,
                durasiDetik = session.durasiDetik,
                trackingJson = trackingJsonToSend,
                jawabanJson = jawabanPayload,
                rosterRowsJson = rosterJson,
                firstLat = session.firstLat,
                firstLng = session.firstLng,
                lastLat = session.lastLat,
                lastLng = session.lastLng,
                rootDetected = if (session.rootDetected) "1" else "0",
                mockGpsDetected = if (session.mockGpsDetected) "1" else "0"
            )

            val body = try {
                response.body()?.string() ?: response.errorBody()?.string()
            } catch (t: Throwable) {
                Log.e(TAG, "updateSession raw response read failed", t)
                null
            }
            // On a 2xx reply, an empty or non-JSON body, or success false, is a failure.
            if (response.isSuccessful) {
                if (body.isNullOrBlank()) return Result.failure(Exception("Sinkron update gagal: body kosong"))
                val json = runCatching { JSONObject(body) }.getOrNull()
                val ok = json?.optBoolean("success", false) == true
                return if (ok) {
                    // The server may return a different session_id; a positive one replaces the
                    // stored value.
                    val newSessionId = json.optLong("session_id", 0L)
                    if (newSessionId > 0) {
                        database.sessionDao().updateServerSessionId(session.id, newSessionId)
                    }
                    database.sessionDao().updateStatus(session.id, "TERKIRIM")
                    Result.success(SyncResponse(true, json.optString("message")))
                } else {
                    Result.failure(Exception("Sinkron update gagal: ${json?.optString("message") ?: body}"))
                }
            }

            // As in uploadSessionRequest, a non-2xx reply is still accepted when its JSON body
            // says success true.
            val json = body?.let { runCatching { JSONObject(it) }.getOrNull() }
            val ok = json?.optBoolean("success", false) == true
            return if (ok) {
                val newSessionId = json.optLong("session_id", 0L)
                if (newSessionId > 0) {
                    database.sessionDao().updateServerSessionId(session.id, newSessionId)
                }
                database.sessionDao().updateStatus(session.id, "TERKIRIM")
                Result.success(SyncResponse(true, json.optString("message")))
            } else {
                Result.failure(Exception("Sinkron update gagal: ${response.message()} ${body ?: ""}"))
            }
        } catch (t: Throwable) {
            Log.e(TAG, "updateSession exception: ${t.message}", t)
            Result.failure(t)
        }
    }

    /**
     * Takes every row not marked TERKIRIM, finished or not, and sends it through
     * updateSessionOnServer. Rows never uploaded usually have serverSessionId 0 and fail with the
     * missing session_id message.
     */
    suspend fun updateAllSessionsOnServer(): Result<SyncResponse> = withContext(Dispatchers.IO) {
        try {
            val allSessions = database.sessionDao().getAll()
            val sessionsToUpdate = allSessions.filter { it.statusKirim != "TERKIRIM" }
            
            // With nothing to update, the result is success with a notice rather than an error.
            if (sessionsToUpdate.isEmpty()) {
                return@withContext Result.success(SyncResponse(true, "Tidak ada data yang perlu diupdate"))
            }

            var successCount = 0
            var failCount = 0
            var lastError: String? = null

            for (session in sessionsToUpdate) {
                try {
                    // Only the last error message is kept for the summary; earlier ones appear
                    // only in the log.
                    val res = updateSessionOnServer(session)
                    if (res.isSuccess) {
                        successCount++
                    } else {
                        failCount++
                        lastError = res.exceptionOrNull()?.message
                    }
                } catch (e: Exception) {
                    failCount++
                    lastError = e.message
                    Log.e(TAG, "Error updating session ${session.id}", e)
                }
            }
            
            // Example: three rows, two updated and one failed, give "Update Selesai: 2 berhasil, 1
            // gagal (Error terakhir: …)" with success false. The Result stays a success, so
            // callers must check SyncResponse.success.
            val msg = "Update Selesai: $successCount berhasil, $failCount gagal${if (lastError != null) " (Error terakhir: $lastError)" else ""}"
            Result.success(SyncResponse(failCount == 0, msg))
        } catch (t: Throwable) {
            Log.e(TAG, "updateAllSessionsOnServer exception: ${t.message}", t)
            Result.failure(t)
        }
    }

    // ─── Sinkronisasi ──────────────────────────────────────────────────────────────

    /**
     * Full sync: pushes local tracking sessions to the server, repairs missing server ids,
     * downloads sessions from the server and merges them into the local database.
     */
    suspend fun fullSyncAllSessions(userId: String): Result<SyncResponse> = withContext(Dispatchers.IO) {
        // Runs its steps in order: upload or update local sessions, download the server list, then
        // merge it. Step 2 and step 3 run even when uploads failed.
        try {
            var successCount = 0
            var failCount = 0
            var mergedCount = 0
            var downloadError: String? = null

            // Sinkronkan semua sesi lokal yang sudah selesai
            val localSessions = database.sessionDao().getAll()
                .filter { it.waktuSelesai.isNotBlank() }

            // Every finished local row is handled, whatever its userId. Rows with TERKIRIM and a
            // server id are updated, rows with TERKIRIM but no id are repaired first, and all
            // other rows go through uploadSession.
            for (session in localSessions) {
                try {
                    val result = if (session.statusKirim == "TERKIRIM") {
                        // Validasi serverSessionId sebelum update
                        if (session.serverSessionId > 0) {
                            updateSessionOnServer(session)
                        } else {
                            // Session claims TERKIRIM but no server ID - try to fix
                            val repairResult = repairServerSessionId(session.id, session.userId, session.namaResponden, session.firstLat, session.firstLng)
                            // The repair writes the server id to the database, not to this
                            // in-memory copy, so the row is read again before the update.
                            if (repairResult.isSuccess) {
                                // Reload and retry
                                val repaired = database.sessionDao().getById(session.id)
                                if (repaired != null && repaired.serverSessionId > 0) {
                                    updateSessionOnServer(repaired)
                                } else {
                                    Result.failure(Exception("Gagal memperbaiki session_id server untuk sesi ${session.id}"))
                                }
                            } else {
                                repairResult
                            }
                        }
                    } else {
                        // Any status other than TERKIRIM, not only BELUM_TERKIRIM, takes the
                        // upload path.
                        uploadSession(session)
                    }
                    if (result.isSuccess) {
                        successCount++
                    } else {
                        failCount++
                    }
                } catch (e: Exception) {
                    failCount++
                    Log.e(TAG, "Error syncing session ${session.id}", e)
                }
            }

            // ── Step 2: Download sesi dari server ──
            // Sessions parsed before a parse error are still merged below
            val sessionsList = mutableListOf<Map<String, Any?>>()
            // Download errors are only stored in downloadError, so the merge step still runs on
            // whatever was parsed.
            try {
                val response = RetrofitClient.apiService.fetchSessions(userId)
                val bodyString = try {
                    response.body()?.string() ?: response.errorBody()?.string()
                } catch (_: Throwable) {
                    null
                }
                // A non-2xx code or an empty body records an error that includes the code and body
                // text.
                if (response.isSuccessful && !bodyString.isNullOrBlank()) {
                    try {
                        val root = JSONObject(bodyString)
                        // A JSON reply with success false records no error and adds nothing, so
                        // the step counts as done with zero sessions.
                        if (root.optBoolean("success", false)) {
                            val serverSessions = root.optJSONArray("sessions") ?: JSONArray()

                            for (i in 0 until serverSessions.length()) {
                                // Missing numeric fields take org.json defaults: optInt and
                                // optLong give 0, optDouble gives NaN. Missing coordinates
                                // therefore become NaN, which passes the Number casts below
                                // unchanged.
                                val s = serverSessions.optJSONObject(i) ?: continue
                                sessionsList.add(
                                    mapOf(
                                        "id" to s.optInt("id"),
                                        "user_id" to s.optString("user_id", ""),
                                        "nama_responden" to s.optString("nama_responden", ""),
                                        "kode_survei" to s.optString("kode_survei", ""),
                                        "nama_survei" to s.optString("nama_survei", ""),
                                        "waktu_mulai" to s.optString("waktu_mulai", ""),
                                        "waktu_selesai" to s.optString("waktu_selesai", ""),
                                        "durasi_detik" to s.optLong("durasi_detik"),
                                        "tracking" to s.optString("tracking", "[]"),
                                        "jawaban" to s.optString("jawaban", "[]"),
                                        "first_lat" to s.optDouble("first_lat"),
                                        "first_lng" to s.optDouble("first_lng"),
                                        "last_lat" to s.optDouble("last_lat"),
                                        "last_lng" to s.optDouble("last_lng"),
                                        "root_detected" to s.optInt("root_detected"),
                                        "mock_gps_detected" to s.optInt("mock_gps_detected"),
                                        "rosterRows" to s.opt("rosterRows")
                                    )
                                )
                            }
                            Log.d(TAG, "Downloaded ${sessionsList.size} sessions from server")
                        }
                    } catch (e: Exception) {
                        downloadError = "Failed to parse server response: ${e.message}"
                        Log.e(TAG, downloadError, e)
                    }
                } else {
                    downloadError = "Server returned error: ${response.code()} $bodyString"
                    Log.e(TAG, downloadError)
                }
            } catch (e: Exception) {
                downloadError = "Failed to fetch sessions: ${e.message}"
                Log.e(TAG, downloadError, e)
            }

            // ── Step 3: Merge sesi yang didownload ke database lokal ──
            for (sessionMap in sessionsList) {
                try {
                    // The id was read with optInt, so it is widened through Number. Each entity is
                    // built with local id 0 and status TERKIRIM, since it came from the server.
                    val serverSessionId = (sessionMap["id"] as? Number)?.toLong() ?: 0L

                    // Convert to TrackingSessionEntity
                    val sessionEntity = TrackingSessionEntity(
                        id = 0,
                        userId = sessionMap["user_id"] as? String ?: "",
                        namaResponden = sessionMap["nama_responden"] as? String ?: "",
                        kodeSurvei = sessionMap["kode_survei"] as? String ?: "",
                        namaSurvei = sessionMap["nama_survei"] as? String ?: "",
                        waktuMulai = sessionMap["waktu_mulai"] as? String ?: "",
                        waktuSelesai = sessionMap["waktu_selesai"] as? String ?: "",
                        durasiDetik = (sessionMap["durasi_detik"] as? Number)?.toLong() ?: 0L,
                        trackingJson = sessionMap["tracking"] as? String ?: "[]",
                        jawabanJson = sessionMap["jawaban"] as? String ?: "[]",
                        firstLat = (sessionMap["first_lat"] as? Number)?.toDouble() ?: 0.0,
                        firstLng = (sessionMap["first_lng"] as? Number)?.toDouble() ?: 0.0,
                        lastLat = (sessionMap["last_lat"] as? Number)?.toDouble() ?: 0.0,
                        lastLng = (sessionMap["last_lng"] as? Number)?.toDouble() ?: 0.0,
                        rootDetected = (sessionMap["root_detected"] as? Number)?.toInt() == 1,
                        mockGpsDetected = (sessionMap["mock_gps_detected"] as? Number)?.toInt() == 1,
                        statusKirim = "TERKIRIM",
                        serverSessionId = serverSessionId
                    )

                    // Merge with duplicate check by serverSessionId
                    if (serverSessionId > 0) {
                        // Server entries without a positive id are skipped entirely and not
                        // counted as merged.
                        try {
                            val dao = database.sessionDao()
                            // Duplicates are found by serverSessionId. A matching local row is
                            // updated in place; otherwise the server session is inserted as a new
                            // row.
                            val existing = dao.getByServerSessionId(serverSessionId)
                            // Server values replace the log fields of the local row and its
                            // status. Local edits that failed to upload in step 1 are overwritten
                            // here, while the row's identity fields stay as they are.
                            if (existing != null) {
                                // Update: hanya update LOG DATA
                                dao.updateSession(
                                    id = existing.id,
                                    waktuSelesai = sessionEntity.waktuSelesai,
                                    durasiDetik = sessionEntity.durasiDetik,
                                    trackingJson = sessionEntity.trackingJson,
                                    jawabanJson = sessionEntity.jawabanJson,
                                    firstLat = sessionEntity.firstLat,
                                    firstLng = sessionEntity.firstLng,
                                    lastLat = sessionEntity.lastLat,
                                    lastLng = sessionEntity.lastLng,
                                    statusKirim = sessionEntity.statusKirim
                                )
                                dao.updateServerSessionId(existing.id, serverSessionId)
                            } else {
                                dao.insert(sessionEntity)
                            }
                            // Updates and inserts are counted together.
                            mergedCount++
                        } catch (e: Exception) {
                            Log.e(TAG, "Error merging session", e)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error merging session", e)
                }
            }

            // Example: "Sinkron Selesai:\nUpload: 4 berhasil, 1 gagal\nDownload & Merge: 10
            // session", followed by a download error line only when one was recorded.
            val message = "Sinkron Selesai:\n" +
                    "Upload: $successCount berhasil, $failCount gagal\n" +
                    "Download & Merge: $mergedCount session" +
                    if (downloadError != null) "\nDownload Error: $downloadError" else ""
            // The flag is true only with no upload failures and no download error. The Result is
            // still a success, so callers read SyncResponse.success.
            val success = failCount == 0 && downloadError == null
            return@withContext Result.success(
                SyncResponse(
                    success = success,
                    message = message
                )
            )
        } catch (e: Throwable) {
            Log.e(TAG, "fullSyncAllSessions exception: ${e.message}", e)
            return@withContext Result.failure(e)
        }
    }

    // The session delete, repair and monitoring calls run their network and database work
    // on the IO dispatcher.
    /**
     * Hapus sesi di server, lalu hapus foto lokal dan sesi dari local database
     */
    suspend fun deleteSessionOnServer(
        localSessionId: Long,
        serverSessionId: Long,
        userId: String,
        namaResponden: String,
        firstLat: Double,
        firstLng: Double
    ): Result<SyncResponse> = withContext(Dispatchers.IO) {
        // The server delete comes first; local photos and the local row are removed only after the
        // server confirms, so a failed call leaves local data untouched.
        try {
            // The row is read before the server call so its answers are still available for photo
            // cleanup; it may be null, which makes the cleanup a no-op.
            val localSession = database.sessionDao().getById(localSessionId)
            // The server id is required; 0 or below means the session was never matched to a
            // server record.
            if (serverSessionId <= 0) {
                return@withContext Result.failure(Exception("Server session_id tidak tersedia untuk penghapusan"))
            }

            val response = RetrofitClient.apiService.deleteSession(
                serverSessionId,
                userId,
                namaResponden,
                firstLat,
                firstLng
            )

            val rawBody = runCatching {
                response.body()?.string() ?: response.errorBody()?.string()
            }.getOrNull()

            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("Sinkron delete gagal: ${response.message()} ${rawBody.orEmpty()}"))
            }

            if (rawBody.isNullOrBlank()) {
                return@withContext Result.failure(Exception("Sinkron delete gagal: body kosong"))
            }

            val json = runCatching { JSONObject(rawBody) }.getOrNull()
            if (json == null || !json.optBoolean("success", false)) {
                val message = json?.optString("message") ?: rawBody
                return@withContext Result.failure(Exception("Sinkron delete gagal: $message"))
            }

            // Only files still on disk are removed; answers that were replaced by uploaded URLs
            // are skipped by the cleanup.
            deleteLocalPhotoFiles(localSession?.jawabanJson.orEmpty())
            database.sessionDao().deleteById(localSessionId)

            Result.success(SyncResponse(true, json.optString("message")))
        } catch (t: Throwable) {
            Log.e(TAG, "deleteSession exception: ${t.message}", t)
            Result.failure(t)
        }
    }

    /**
     * Skips blank values and anything starting with "http" in any case, and deletes only existing
     * regular files. Parse errors and failed deletions are ignored.
     */
    private fun deleteLocalPhotoFiles(jawabanJson: String) {
        runCatching {
            val array = JSONArray(jawabanJson)
            for (index in 0 until array.length()) {
                val jawaban = array.optJSONObject(index)?.optString("jawaban", "") ?: ""
                if (jawaban.isBlank() || jawaban.startsWith("http", ignoreCase = true)) continue
                jawaban.takeIf { File(it).isFile }
                    ?.let { File(it).delete() }
            }
        }
    }

    suspend fun repairServerSessionId(
        localSessionId: Long,
        userId: String,
        namaResponden: String,
        firstLat: Double,
        firstLng: Double
    ): Result<SyncResponse> = withContext(Dispatchers.IO) {
        // The named arguments follow a different parameter order in repairServerSessionIdOnIo.
        repairServerSessionIdOnIo(
            userId = userId,
            namaResponden = namaResponden,
            localSessionId = localSessionId,
            firstLat = firstLat,
            firstLng = firstLng
        )
    }

    private suspend fun repairServerSessionIdOnIo(
        userId: String,
        namaResponden: String,
        localSessionId: Long,
        firstLat: Double,
        firstLng: Double
    ): Result<SyncResponse> = withContext(Dispatchers.IO) {
        try {
            // The server list for the session's own user is searched for the matching record.
            val resp = RetrofitClient.apiService.fetchSessions(userId)
            val raw = try { resp.body()?.string() ?: resp.errorBody()?.string() } catch (e: Throwable) { null }
            if (!resp.isSuccessful || raw.isNullOrBlank()) {
                return@withContext Result.failure(Exception("Gagal memuat sesi dari server: ${resp.message()} ${raw ?: ""}"))
            }
            val root = try { JSONObject(raw) } catch (e: Throwable) { return@withContext Result.failure(Exception("Gagal parse respons server: ${e.message}")) }
            if (!root.optBoolean("success", false)) return@withContext Result.failure(Exception(root.optString("message", "Respons server tidak berhasil")))
            val arr = root.optJSONArray("sessions") ?: JSONArray()
            var matchedServerId: Long? = null
            for (i in 0 until arr.length()) {
                val item = arr.optJSONObject(i) ?: continue
                val sName = item.optString("nama_responden", "")
                // Server entries without coordinates give NaN from optDouble and are skipped
                // rather than compared.
                val sLat = item.optDouble("first_lat").takeIf { !it.isNaN() } ?: continue
                val sLng = item.optDouble("first_lng").takeIf { !it.isNaN() } ?: continue
                // The match needs the exact respondent name and exactly equal doubles for both
                // first coordinates, and the first match wins. A server value stored with fewer
                // decimal places would not match.
                if (sName == namaResponden && sLat == firstLat && sLng == firstLng) {
                    matchedServerId = item.optLong("id", 0L)
                    break
                }
            }
            // A matched entry whose id is missing or not positive is treated as no match.
            if (matchedServerId == null || matchedServerId <= 0) return@withContext Result.failure(Exception("Tidak ditemukan session_id server yang cocok untuk sesi ini"))
            database.sessionDao().updateServerSessionId(localSessionId, matchedServerId)
            Result.success(SyncResponse(true, "Server session_id berhasil diperbaiki: $matchedServerId"))
        } catch (t: Throwable) {
            Log.e(TAG, "repairServerSessionId exception: ${t.message}", t)
            Result.failure(t)
        }
    }

    suspend fun startMonitoring(entity: TrackingSessionEntity): Result<SyncResponse> =
        withContext(Dispatchers.IO) {
            startMonitoringOnIo(entity)
        }

    private suspend fun startMonitoringOnIo(session: TrackingSessionEntity): Result<SyncResponse> = withContext(Dispatchers.IO) {
        try {
            // Each axis falls back on its own: with firstLat 0.0 and firstLng non-zero, lastLat is
            // sent together with firstLng.
            val lat = if (session.firstLat == 0.0) session.lastLat else session.firstLat
            val lng = if (session.firstLng == 0.0) session.lastLng else session.firstLng

            val response = RetrofitClient.apiService.startMonitoring(
                userId = session.userId,
                namaResponden = session.namaResponden,
                kodeSurvei = session.kodeSurvei,
                namaSurvei = session.namaSurvei,
                latitude = lat,
                longitude = lng
            )

            // Baca body mentah, atau errorBody bila body tidak ada
            val raw = runCatching { response.body()?.string() ?: response.errorBody()?.string() }
                .getOrElse {
                    Log.e(TAG, "startMonitoring raw response read failed", it)
                    null
                }

            // As in the session calls, a non-2xx reply whose JSON says success true also counts as
            // success.
            if (response.isSuccessful) {
                if (raw.isNullOrBlank()) {
                    return@withContext Result.failure(Exception("Start monitoring gagal: body kosong"))
                }
                val json = runCatching { JSONObject(raw) }.getOrNull()
                if (json != null && json.optBoolean("success", false)) {
                    Result.success(SyncResponse(true, json.optString("message")))
                } else {
                    val msg = json?.optString("message") ?: raw
                    Result.failure(Exception("Start monitoring gagal: $msg"))
                }
            } else {
                val json = raw?.let { runCatching { JSONObject(it) }.getOrNull() }
                if (json != null && json.optBoolean("success", false)) {
                    Result.success(SyncResponse(true, json.optString("message")))
                } else {
                    Result.failure(Exception("Start monitoring gagal: ${response.message()} ${raw ?: ""}"))
                }
            }
        } catch (t: Throwable) {
            Log.e(TAG, "startMonitoring exception: ${t.message}", t)
            Result.failure(t)
        }
    }

    suspend fun stopMonitoring(userId: String): Result<SyncResponse> =
        withContext(Dispatchers.IO) {
            stopMonitoringOnIo(userId)
        }

    /**
     * No dispatcher switch happens here; its only caller, stopMonitoring, already runs it on IO.
     */
    private suspend fun stopMonitoringOnIo(userId: String): Result<SyncResponse> {
        return try {
            val res = RetrofitClient.apiService.stopMonitoring(userId)
            val raw = try {
                res.body()?.string() ?: res.errorBody()?.string()
            } catch (t: Throwable) {
                Log.e(TAG, "stopMonitoring raw response read failed", t)
                null
            }
            if (res.isSuccessful) {
                if (raw.isNullOrBlank()) {
                    Result.failure(Exception("Stop monitoring gagal: body kosong"))
                } else {
                    val json = runCatching { JSONObject(raw) }.getOrNull()
                    val ok = json?.optBoolean("success", false) == true
                    if (ok) {
                        Result.success(SyncResponse(true, json.optString("message")))
                    } else {
                        Result.failure(Exception("Stop monitoring gagal: ${json?.optString("message") ?: raw}"))
                    }
                }
            } else {
                val json = raw?.let { runCatching { JSONObject(it) }.getOrNull() }
                val ok = json?.optBoolean("success", false) == true
                if (ok) {
                    Result.success(SyncResponse(true, json.optString("message")))
                } else {
                    Result.failure(Exception("Stop monitoring gagal: ${res.message()} ${raw ?: ""}"))
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "stopMonitoring exception: ${e.message}", e)
            Result.failure(e)
        }
    }

    // Uploads every finished session not yet sent, marks the accepted ones as sent
    // and returns their ids.
    suspend fun syncPendingSessions(): List<Long> = withContext(Dispatchers.IO) {
        // Failed uploads are neither retried nor reported; only the ids of accepted sessions are
        // returned.
        val pending = database.sessionDao().getPendingFinishedSessions("BELUM_TERKIRIM")
        val success = mutableListOf<Long>()
        pending.forEach { entity ->
            val result = uploadSession(entity)
            // Both the Result and the SyncResponse flag must be successful. uploadSessionRequest
            // has already written TERKIRIM on success, so this update writes the same value again.
            if (result.isSuccess && result.getOrNull()?.success == true) {
                database.sessionDao().updateStatus(entity.id, "TERKIRIM")
                success += entity.id
            }
        }
        success
    }

    /**
     * Produced by fetchMoreButtons from one sheet row, with both fields trimmed and never blank.
     */
    data class MoreButton(val label: String, val url: String)
}
