/*
 * Shows one recorded interview session whose fields all arrive as intent extras: respondent and
 * survey names, code, start and finish times, duration, a tracking summary, the answer list and
 * photo previews. A session whose finish time is blank counts as ongoing, and that disables
 * editing and deleting. Edit opens EditSessionActivity with request code 2000; onActivityResult
 * writes the returned answers back onto this activity's own intent, so the next edit starts from
 * them. Delete and repair go through the repository inside lifecycleScope coroutines. The mutable
 * serverSessionId is captured by every button listener, so a successful repair changes what a
 * later delete or edit sends.
 */
package com.lannotra.app.ui.history

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.lannotra.app.R
import com.lannotra.app.data.Repository
import com.lannotra.app.di.AppModule

import java.io.File
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * The screen builds its views once in onCreate; only the answer text and photo previews are
 * redrawn after an edit returns.
 */
class HistoryDetailActivity : AppCompatActivity() {
    /**
     * Built on first access, which only happens inside the button handlers, so simply opening the
     * screen does not create the repository.
     */
    private val repository by lazy { AppModule.provideRepository(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)

        val textNama = findViewById<TextView>(R.id.textDetailName)
        val textSurvei = findViewById<TextView>(R.id.textDetailSurvey)
        val textKode = findViewById<TextView>(R.id.textDetailCode)
        val textWaktu = findViewById<TextView>(R.id.textDetailTime)
        val textDurasi = findViewById<TextView>(R.id.textDetailDuration)
        val textStatus = findViewById<TextView>(R.id.textDetailStatus)
        val textTracking = findViewById<TextView>(R.id.textDetailTracking)
        val textJawaban = findViewById<TextView>(R.id.textDetailAnswer)
        val photoContainer = findViewById<LinearLayout>(R.id.photoAnswersContainer)
        val trackingJson = intent.getStringExtra("trackingJson").orEmpty()
        val jawabanJson = intent.getStringExtra("jawabanJson").orEmpty()
        val statusKirim = intent.getStringExtra("statusKirim").orEmpty()
        val kodeSurveyIntent = intent.getStringExtra("kodeSurvei").orEmpty()
        val waktuSelesai = intent.getStringExtra("waktuSelesai").orEmpty()
        // A blank or whitespace-only finish time means the session is still running, and that one
        // flag gates both the edit and delete buttons.
        val isOngoing = waktuSelesai.isBlank()

        textNama.text = intent.getStringExtra("namaResponden").orEmpty()
        textSurvei.text = intent.getStringExtra("namaSurvei").orEmpty()
        // Reads the same extra as kodeSurveyIntent and shows an empty code after "Kode: " when it
        // is missing.
        textKode.text = "Kode: ${intent.getStringExtra("kodeSurvei").orEmpty()}"
        textWaktu.text = "Mulai: ${formatSessionTime(intent.getStringExtra("waktuMulai").orEmpty())}\n" +
            "Selesai: ${formatSessionTime(intent.getStringExtra("waktuSelesai").orEmpty())}"
        // A missing duration extra falls back to 0, which renders as "Durasi\n00:00:00".
        textDurasi.text = formatDuration(intent.getLongExtra("durasiDetik", 0L))
        // The fallback label is only for display; the raw, possibly blank, status extra is what
        // gets forwarded to the edit screen.
        textStatus.text = statusKirim.ifBlank { "BELUM_TERKIRIM" }
        textTracking.text = formatTrackingSummary(trackingJson)
        textJawaban.text = formatAnswers(jawabanJson)
        renderPhotoPreviews(jawabanJson, photoContainer)

        // ── Server session controls ─────────────────────────────────────────
        // A successful repair below replaces it, for delete and edit alike.
        var serverSessionId = intent.getLongExtra("serverSessionId", 0L)
        val userIdIntent = intent.getStringExtra("userId").orEmpty()

        val btnUpdate = findViewById<Button>(R.id.buttonUpdateServer)
        val btnDelete = findViewById<Button>(R.id.buttonDeleteServer)
        val btnRepair = findViewById<Button>(R.id.buttonRepairServerId)

        // Defaults to 0 when the caller passes no id; the repository calls and the edit screen
        // receive that 0 unchanged.
        val localSessionId = intent.getLongExtra("sessionId", 0L)

        // show repair button only if server session id missing
        btnRepair.visibility = if (serverSessionId <= 0L) View.VISIBLE else View.GONE

        // Disable update button for ongoing sessions
        btnUpdate.isEnabled = !isOngoing
        // Dimming only changes how the button looks; isEnabled above is what stops clicks.
        btnUpdate.alpha = if (isOngoing) 0.5f else 1.0f

        btnUpdate.setOnClickListener {
            // The listener repeats the ongoing check, so even if the button were re-enabled an
            // ongoing session still could not be edited.
            if (isOngoing) {
                android.widget.Toast.makeText(this, "Tidak dapat mengedit sesi yang sedang berlangsung. Lanjutkan wawancara langsung.", android.widget.Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_edit_session, null)
            val editAnswers = dialogView.findViewById<EditText>(R.id.editJawaban)
            val editRosterRows = dialogView.findViewById<EditText>(R.id.editRosterRows)
            // Read again here: a finished edit puts its answers back on the intent.
            val latestJawaban = intent.getStringExtra("jawabanJson").orEmpty()

            editAnswers.setText(latestJawaban)
            // Pulls the roster rows stored on the first answer object. It yields "[]" for an empty
            // array, a non-object first element, a missing rosterRows key, or text that is not
            // JSON.
            val rosterExisting = runCatching {
                val arr = JSONArray(latestJawaban)
                if (arr.length() > 0) arr.optJSONObject(0)?.optJSONArray("rosterRows")?.toString() ?: "[]" else "[]"
            }.getOrDefault("[]")
            editRosterRows.setText(rosterExisting)

            // Runs as a coroutine tied to the activity lifecycle, so the survey lookup and the
            // launch of the edit screen are dropped if the activity is destroyed first.
            lifecycleScope.launch {
                val intentOpen = Intent(this@HistoryDetailActivity, EditSessionActivity::class.java)
                intentOpen.putExtra("sessionId", localSessionId)
                intentOpen.putExtra("serverSessionId", serverSessionId)
                intentOpen.putExtra("jawabanJson", latestJawaban)
                // pass metadata needed by EditSessionActivity submission path
                intentOpen.putExtra("userId", userIdIntent)
                intentOpen.putExtra("namaResponden", intent.getStringExtra("namaResponden"))
                intentOpen.putExtra("kodeSurvei", kodeSurveyIntent)
                intentOpen.putExtra("namaSurvei", intent.getStringExtra("namaSurvei"))
                intentOpen.putExtra("waktuMulai", intent.getStringExtra("waktuMulai"))
                intentOpen.putExtra("waktuSelesai", intent.getStringExtra("waktuSelesai"))
                intentOpen.putExtra("durasiDetik", intent.getLongExtra("durasiDetik", 0L))
                intentOpen.putExtra("trackingJson", intent.getStringExtra("trackingJson"))
                intentOpen.putExtra("firstLat", intent.getDoubleExtra("firstLat", 0.0))
                intentOpen.putExtra("firstLng", intent.getDoubleExtra("firstLng", 0.0))
                intentOpen.putExtra("lastLat", intent.getDoubleExtra("lastLat", 0.0))
                intentOpen.putExtra("lastLng", intent.getDoubleExtra("lastLng", 0.0))
                intentOpen.putExtra("rootDetected", intent.getBooleanExtra("rootDetected", false))
                intentOpen.putExtra("mockGpsDetected", intent.getBooleanExtra("mockGpsDetected", false))
                intentOpen.putExtra("statusKirim", intent.getStringExtra("statusKirim"))
                
                // Pass questions JSON if available locally
                val localSurveys = repository.getLocalSurveys()
                // Surveys are matched by code; with no local match, no question extras are
                // attached and the edit screen has to cope without them.
                val survey = localSurveys.find { it.kodeSurvei == kodeSurveyIntent }
                if (survey != null) {
                    intentOpen.putExtra("questionsJson", survey.pertanyaanJson)
                    intentOpen.putExtra("pertanyaanRosterJson", survey.pertanyaanRosterJson)
                }
                
                // Request code 2000 must match the check in onActivityResult, or the edited
                // answers are never applied here.
                startActivityForResult(intentOpen, 2000)
            }
        }

        // Disable delete for ongoing sessions
        btnDelete.isEnabled = !isOngoing
        btnDelete.alpha = if (isOngoing) 0.5f else 1.0f

        btnDelete.setOnClickListener {
            if (isOngoing) {
                android.widget.Toast.makeText(this, "Tidak dapat menghapus sesi yang sedang berlangsung", android.widget.Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            
            // Deleting needs the server id; a session without one must go through repair first,
            // which is why the message points there.
            if (serverSessionId <= 0L) {
                android.widget.Toast.makeText(this, "Tidak dapat menghapus sesi: session_id server tidak tersedia. Perbaiki metadata terlebih dahulu.", android.widget.Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            android.app.AlertDialog.Builder(this)
                .setTitle("Konfirmasi Hapus")
                .setMessage("Hapus sesi ini dari server dan lokal? aksi ini tidak dapat dibatalkan.")
                .setPositiveButton("Hapus") { _, _ ->
                    lifecycleScope.launch {
                        // The deletion is keyed by both the local and server ids and also carries
                        // the user, respondent and first coordinates; success or failure comes
                        // back as a Result.
                        val res = repository.deleteSessionOnServer(
                            localSessionId,
                            serverSessionId,
                            userIdIntent,
                            intent.getStringExtra("namaResponden").orEmpty(),
                            intent.getDoubleExtra("firstLat", 0.0),
                            intent.getDoubleExtra("firstLng", 0.0)
                        )
                        if (res.isSuccess) {
                            android.widget.Toast.makeText(this@HistoryDetailActivity, "Hapus sukses", android.widget.Toast.LENGTH_SHORT).show()
                            // return to history (caller)
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            // The exception message may be null, in which case the toast reads
                            // "Hapus gagal: null".
                            val msg = res.exceptionOrNull()?.message
                            android.widget.Toast.makeText(this@HistoryDetailActivity, "Hapus gagal: $msg", android.widget.Toast.LENGTH_LONG).show()
                        }
                    }
                }
                .setNegativeButton("Batal", null)
                .show()
        }

        btnRepair.setOnClickListener {
            lifecycleScope.launch {
                // Disabling the button during the request blocks repeated taps from starting
                // parallel repairs; it is re-enabled whatever the outcome.
                btnRepair.isEnabled = false
                val res = repository.repairServerSessionId(
                    localSessionId,
                    userIdIntent,
                    intent.getStringExtra("namaResponden").orEmpty(),
                    intent.getDoubleExtra("firstLat", 0.0),
                    intent.getDoubleExtra("firstLng", 0.0)
                )
                btnRepair.isEnabled = true
                if (res.isSuccess) {
                    // The new id is read back from the stored session, not from the response; if
                    // the session or its id is missing, the previous value is kept.
                    serverSessionId = repository.getSessionById(localSessionId)?.serverSessionId ?: serverSessionId
                    btnRepair.visibility = View.GONE
                    val resp = res.getOrNull()
                    // Prefers the server's message and falls back to a fixed text when the
                    // response or its message is null.
                    android.widget.Toast.makeText(this@HistoryDetailActivity, resp?.message ?: "Server id diperbaiki", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    val msg = res.exceptionOrNull()?.message
                    android.widget.Toast.makeText(this@HistoryDetailActivity, "Perbaikan gagal: $msg", android.widget.Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the edit screen with data counts; cancelled edits and
        // blank answers leave the displayed answers as they were.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            val returnedJawaban = data.getStringExtra("jawabanJson")
            if (!returnedJawaban.isNullOrBlank()) {
                // update UI, and the intent the next edit reads its answers from
                intent.putExtra("jawabanJson", returnedJawaban)
                // The views are looked up again because the references made in onCreate were
                // locals there.
                val textJawaban = findViewById<TextView>(R.id.textDetailAnswer)
                textJawaban.text = formatAnswers(returnedJawaban)
                val photoContainer = findViewById<LinearLayout>(R.id.photoAnswersContainer)
                renderPhotoPreviews(returnedJawaban, photoContainer)
            }
        }
    }

    /**
     * Blank input shows "-"; a parsed date is shown in a long Indonesian day-and-date form; text
     * that matches neither known format is shown unchanged.
     */
    private fun formatSessionTime(value: String): String {
        if (value.isBlank()) return "-"
        val parsed = parseSessionDate(value)
        return if (parsed != null) {
            SimpleDateFormat("EEEE, dd MMM yyyy - HH:mm", Locale("id", "ID")).format(parsed)
        } else {
            value
        }
    }

    /**
     * Tries an ISO-8601 UTC timestamp with milliseconds and a literal Z first, then the
     * Date.toString layout; any other exception is also turned into null by runCatching.
     */
    private fun parseSessionDate(value: String): Date? {
        return runCatching {
            val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            try {
                iso.parse(value)
            } catch (e: ParseException) {
                // Fall back to Date.toString() format
                try {
                    SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value)
                } catch (e: ParseException) {
                    null
                }
            }
        }.getOrNull()
    }

    /**
     * Splits seconds into hours, minutes and seconds, for example 3725 gives 3725/3600 = 1,
     * (3725%3600)/60 = 125/60 = 2 and 3725%60 = 5, so "01:02:05"; hours above 99 simply print more
     * digits.
     */
    private fun formatDuration(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return "Durasi\n%02d:%02d:%02d".format(hours, minutes, seconds)
    }

    /**
     * Reports the point count and the first and last points; with one point, start and end are the
     * same. Invalid JSON and an empty array both give "0 titik".
     */
    private fun formatTrackingSummary(trackingJson: String): String {
        return runCatching {
            val array = JSONArray(trackingJson)
            if (array.length() == 0) return@runCatching "Koordinat\n0 titik"

            val first = array.optJSONObject(0)
            val last = array.optJSONObject(array.length() - 1)
            // The 0.0 fallback applies only when the element is not an object; an object missing
            // lat or lng gets NaN from optDouble, and that prints as "NaN".
            val firstLat = first?.optDouble("lat") ?: 0.0
            val firstLng = first?.optDouble("lng") ?: 0.0
            val lastLat = last?.optDouble("lat") ?: 0.0
            val lastLng = last?.optDouble("lng") ?: 0.0
            "Koordinat\n${array.length()} titik\nMulai: %.6f, %.6f\nAkhir: %.6f, %.6f".format(
                firstLat,
                firstLng,
                lastLat,
                lastLng
            )
        }.getOrDefault("Koordinat\n0 titik")
    }

    /**
     * Builds a numbered list of question and answer pairs separated by blank lines. Non-object
     * elements get a generated "Pertanyaan n" title and their own text as the answer. Text that is
     * not JSON is shown raw, and blank text as "Belum ada jawaban.".
     */
    private fun formatAnswers(jawabanJson: String): String {
        return runCatching {
            val array = JSONArray(jawabanJson)
            if (array.length() == 0) return@runCatching "Belum ada jawaban."
            buildString {
                for (index in 0 until array.length()) {
                    val obj = array.opt(index)
                    val question = if (obj is JSONObject) {
                        obj.optString("pertanyaan", "Pertanyaan ${index + 1}")
                    } else {
                        "Pertanyaan ${index + 1}"
                    }
                    val answer = if (obj is JSONObject) {
                        displayAnswer(obj.optString("jawaban", "-"))
                    } else {
                        displayAnswer(obj?.toString() ?: "-")
                    }
                    
                    append("${index + 1}. $question\n")
                    append(answer)

                    // Display roster rows if present on the first question
                    if (obj is JSONObject && index == 0) {
                        val rosterRows = obj.optJSONArray("rosterRows")
                        if (rosterRows != null && rosterRows.length() > 0) {
                            append("\n\nRoster:\n")
                            for (r in 0 until rosterRows.length()) {
                                val rowArray = rosterRows.optJSONArray(r)
                                if (rowArray != null) {
                                    append("Baris ${r + 1}: ")
                                    val rowData = mutableListOf<String>()
                                    for (rc in 0 until rowArray.length()) {
                                        val cellObj = rowArray.optJSONObject(rc)
                                        // A cell that is not an object, or has no jawaban key,
                                        // shows "-", so a row of two answered cells and one bare
                                        // value reads "a | b | -".
                                        val cellAnswer = cellObj?.optString("jawaban", "-") ?: "-"
                                        rowData.add(cellAnswer)
                                    }
                                    append(rowData.joinToString(" | "))
                                    if (r < rosterRows.length() - 1) append("\n")
                                }
                            }
                        }
                    }

                    // Adds a blank line between questions only, never after the last one.
                    if (index < array.length() - 1) append("\n\n")
                }
            }
        }.getOrElse {
            if (jawabanJson.isBlank()) "Belum ada jawaban." else jawabanJson
        }
    }

    /**
     * An answer counts as a photo if it is an http or https URL or a path to an existing file,
     * which means this check touches the file system for every answer.
     */
    private fun displayAnswer(answer: String): String {
        return if (answer.startsWith("http://", ignoreCase = true) ||
            answer.startsWith("https://", ignoreCase = true) ||
            File(answer).isFile
        ) "[Foto terlampir]" else answer.ifBlank { "-" }
    }

    /**
     * Clearing first keeps previews from piling up when this runs again after an edit returns.
     */
    private fun renderPhotoPreviews(jawabanJson: String, container: LinearLayout) {
        container.removeAllViews()
        val array = runCatching { JSONArray(jawabanJson) }.getOrElse { JSONArray() }
        for (index in 0 until array.length()) {
            // Only object elements with a jawaban value are considered; the trimmed value is used
            // both for the photo check and for loading.
            val obj = array.optJSONObject(index) ?: continue
            val answer = obj.optString("jawaban", "").trim()
            val isPhoto = answer.startsWith("http://", ignoreCase = true) ||
                answer.startsWith("https://", ignoreCase = true) ||
                File(answer).isFile
            if (!isPhoto) continue

            val label = TextView(this).apply {
                // The number is the answer's position in the list, so a photo on the third answer
                // is labelled "Foto 3" even when it is the first photo.
                text = "Foto ${index + 1}"
                setTextColor(getColor(R.color.textSecondary))
                setPadding(0, 12, 0, 6)
            }
            val preview = ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                adjustViewBounds = true
                minimumHeight = 180
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = "Preview foto ${index + 1}"
                // A stock gallery icon stays in place until loadPhoto replaces it, and stays for
                // good if a download fails.
                setImageResource(android.R.drawable.ic_menu_gallery)
                // The tap handler captures this answer, so the full-size dialog loads the same
                // source again.
                setOnClickListener { showFullPhoto(answer) }
            }
            container.addView(label)
            container.addView(preview)
            loadPhoto(answer, preview)
        }
    }

    /**
     * Remote images are downloaded and decoded on the IO dispatcher and set on the main thread;
     * any failure leaves the current image. Local files are loaded straight away on the calling
     * thread.
     */
    private fun loadPhoto(answer: String, imageView: ImageView) {
        if (answer.startsWith("http://", ignoreCase = true) ||
            answer.startsWith("https://", ignoreCase = true)
        ) {
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = runCatching {
                    URL(answer).openStream().use { input -> BitmapFactory.decodeStream(input) }
                }.getOrNull()
                if (bitmap != null) {
                    withContext(Dispatchers.Main) { imageView.setImageBitmap(bitmap) }
                }
            }
        } else {
            imageView.setImageURI(Uri.fromFile(File(answer)))
        }
    }

    /**
     * The dialog uses a fresh ImageView, so a URL is downloaded a second time rather than reusing
     * the preview bitmap.
     */
    private fun showFullPhoto(answer: String) {
        val image = ImageView(this).apply {
            adjustViewBounds = true
            setPadding(8, 8, 8, 8)
        }
        loadPhoto(answer, image)
        android.app.AlertDialog.Builder(this)
            .setView(image)
            .setPositiveButton("Tutup", null)
            .show()
    }

    private fun yesNo(value: Boolean): String = if (value) "Ya" else "Tidak"
}
