package com.lannotra.app.data

import android.util.Log
import com.lannotra.app.data.local.SurveyEntity
import com.lannotra.app.data.remote.RetrofitClient
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

private const val TAG = "Repository"

class Repository {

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
        val reader = BufferedReader(InputStreamReader(responseBody.byteStream()))
        // Reading line by line means a quoted field holding a newline is split into two rows.
        val allLines = reader.readLines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        Log.d(TAG, "CSV lines: ${allLines.size}")

        // One line can only be the header, so there are no survey rows.
        if (allLines.size < 2) {
            Log.d(TAG, "CSV has no data rows")
            return emptyList()
        }

        val headerFields = splitCsvLine(allLines.first()).map { normalizeHeader(it) }
        // Headers match only exactly after normalizing; otherwise the fixed column order applies,
        // but the first line is still dropped as a header.
        val hasKnownHeaders = headerFields.any { it in setOf(
            "nama", "namasurvei", "namasurvey", "nama_survei", "nama_survey",
            "kode", "kodesurvei", "kodesurvey", "kode_survei", "kode_survey",
            "pertanyaan", "roster", "pertanyaan_roster",
            "status", "aktif", "active"
        ) }

        val namaIndex = if (hasKnownHeaders) {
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
        val statusIndex = if (hasKnownHeaders) {
            columnIndex(headerFields, "status", "aktif", "active")
        } else -1

        return allLines.drop(1).mapIndexedNotNull { idx, line ->
            val parts = splitCsvLine(line)
            Log.d(TAG, "Row ${idx + 1}: parts=${parts.size}, $parts")

            val namaSurvei = parts.getOrBlank(namaIndex)
            if (namaSurvei.isBlank()) return@mapIndexedNotNull null

            // idx counts data rows after blank lines are removed, so the third data row with no
            // code gets `SURV_3`.
            val kode = parts.getOrBlank(kodeIndex).ifEmpty {
                "SURV_${idx + 1}"
            }

            val pertanyaan = parts.getOrBlank(pertanyaanIndex).toJsonArrayString()
            val roster = parts.getOrBlank(rosterIndex)
            val pertanyaanRoster = parts.getOrBlank(pertanyaanRosterIndex).toJsonArrayString()
            // With no status column every row is active; otherwise only the exact value "1"
            // counts.
            val isActive = statusIndex < 0 || parts.getOrBlank(statusIndex) == "1"

            Log.d(TAG, "Survey: $namaSurvei ($kode), roster=$roster")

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

    private fun columnIndex(headers: List<String>, vararg candidates: String): Int {
        for (candidate in candidates) {
            // Candidates are normalized the same way and tried in order, so a specific name like
            // `namasurvei` wins over a bare `nama` column.
            val idx = headers.indexOf(normalizeHeader(candidate))
            if (idx >= 0) return idx
        }
        return -1
    }

    /**
     * Spaces become underscores, so "Nama Survei" and "nama_survei" both normalize to
     * `nama_survei`.
     */
    private fun normalizeHeader(value: String) = value.trim().lowercase().replace(" ", "_")

    private fun splitCsvLine(line: String): List<String> {
        val values = mutableListOf<String>()
        val current = StringBuilder()
        var inQuotes = false
        var index = 0
        while (index < line.length) {
            val char = line[index]
            when {
                // A doubled quote inside a quoted field is an escaped quote: one `"` is kept and
                // the index skips the second.
                char == '"' && inQuotes && index + 1 < line.length && line[index + 1] == '"' -> {
                    current.append('"')
                    index++
                }
                // Any other quote only toggles quoted mode and is never kept, so `a"b,c"d` yields
                // the single field `ab,cd`.
                char == '"' -> inQuotes = !inQuotes
                char == ',' && !inQuotes -> {
                    values.add(current.toString().trim())
                    current.clear()
                }
                else -> current.append(char)
            }
            index++
        }
        // The last field is always added, so the result is never empty; a blank line gives one
        // empty field.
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
        runCatching {
            val url =
                "https://docs.google.com/spreadsheets/d/YOUR_SHEET_ID/gviz/tq?tqx=out:csv"
            val response = RetrofitClient.apiService.fetchSurveyCsv(url)
            if (!response.isSuccessful) return@runCatching emptyList()

            val body = response.body()?.string().orEmpty()
            if (body.isBlank()) return@runCatching emptyList()

            val lines = body.lines()
                .map { it.trim() }
                .filter { it.isNotEmpty() }

            if (lines.isEmpty()) return@runCatching emptyList()

            // Deteksi header sederhana
            val headerFields = splitCsvLine(lines.first()).map { it.lowercase() }
            // Unlike the survey parser, a header matches here if it contains the keyword anywhere,
            // e.g. "image_url".
            val hasHeaders = headerFields.any { it.contains("label") || it.contains("title") || it.contains("url") || it.contains("link") }

            // The first line is skipped even when hasHeaders is false.
            val listStartIndex = 1 // selalu skip header untuk mendapatkan data
            val result = mutableListOf<MoreButton>()

            for (i in listStartIndex until lines.size) {
                val parts = splitCsvLine(lines[i])
                if (parts.isEmpty()) continue

                val labelIdx = if (hasHeaders) headerFields.indexOfFirst { it.contains("label") || it.contains("title") } else -1
                val urlIdx = if (hasHeaders) headerFields.indexOfFirst { it.contains("url") || it.contains("link") } else -1

                val labelGuess = if (labelIdx >= 0) labelIdx else 0
                val urlGuess = if (urlIdx >= 0) urlIdx else 1

                val label = parts.getOrNull(labelGuess)?.trim().orEmpty()
                val url = parts.getOrNull(urlGuess)?.trim().orEmpty()

                if (label.isBlank() || url.isBlank()) continue
                result.add(MoreButton(label, url))
            }

            result
        }.getOrElse { emptyList() }
    }
}
