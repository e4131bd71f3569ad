/*
 * Lets the user edit the answers of a saved interview session, then stores the edited answers
 * locally and on the server. onCreate builds one QuestionItem for each entry of the jawabanJson
 * extra. It takes input rules and choice options from the raw question at the same index and hands
 * the shared items list to QuestionEditAdapter. Photo answers go through showPhotoChooser to the
 * gallery or camera launchers, which write a local file path into the item, and roster results
 * come back through onActivityResult. On update the items are validated and serialized by
 * buildMergedJawaban, combined with the other session fields from the intent, saved locally, then
 * sent to the server before the activity finishes with the new JSON.
 */
package com.lannotra.app.ui.history

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.R
import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.di.AppModule
import com.lannotra.app.util.parseAsQuestionList
import com.lannotra.app.util.parseQuestionInputSpec
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class EditSessionActivity : AppCompatActivity() {

    private lateinit var recycler: RecyclerView
    /**
     * The same list instance is given to QuestionEditAdapter, so replacing or changing an entry
     * here changes what the adapter shows after a notify call.
     */
    private lateinit var items: MutableList<QuestionItem>

    private val repository: Repository by lazy { AppModule.provideRepository(this) }
    /**
     * Raw survey questions, matched to answer entries by index; they carry the markers read by
     * parseQuestionInputSpec and the underscore-separated choice options.
     */
    private var rawQuestions: List<String> = emptyList()
    private var rawRosterQuestions: List<String> = emptyList()

    /**
     * Row whose photo is being picked; -1 means no pick is in progress, and each picker result,
     * cancel or removal sets it back to -1.
     */
    private var pendingPhotoPosition: Int = -1
    /**
     * Temp file created by launchCamera for the capture; it is deleted when the capture is not
     * saved.
     */
    private var pendingCameraFile: File? = null
    /** Local photos the officer removed; deleted only once the change is saved locally. */
    private val removedPhotos = mutableListOf<File>()

    /**
     * Copies the picked image into a new app-private file whose name comes from the current time,
     * then points the row's answer at that copy.
     */
    private val galleryPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val position = pendingPhotoPosition
        if (uri != null && position >= 0) {
            val target = File(filesDir, "photos/edit_${System.currentTimeMillis()}.jpg")
            target.parentFile?.mkdirs()
            runCatching {
                contentResolver.openInputStream(uri)?.use { input ->
                    target.outputStream().use { output -> input.copyTo(output) }
                }
                // Remembers the replaced answer only if it is a remote URL (http or https, any
                // case); a local path gives null, so buildMergedJawaban writes foto_url_lama only
                // when a server photo was replaced.
                items[position].photoOriginalUrl = items[position].answer.takeIf { it.startsWith("http", ignoreCase = true) }
                items[position].answer = target.absolutePath
                recycler.adapter?.notifyItemChanged(position)
            }.onFailure {
                Toast.makeText(this, "Foto tidak dapat dibaca", Toast.LENGTH_LONG).show()
            }
        }
        // Also runs when uri is null, that is, when the user backs out of the picker.
        pendingPhotoPosition = -1
    }

    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera() else Toast.makeText(this, "Izin kamera diperlukan", Toast.LENGTH_LONG).show()
    }

    /**
     * TakePicture reports true only when the camera app wrote the image to the URI given by
     * launchCamera.
     */
    private val cameraPicker = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val position = pendingPhotoPosition
        val file = pendingCameraFile
        if (saved && position >= 0 && file != null) {
            items[position].photoOriginalUrl = items[position].answer.takeIf { it.startsWith("http", ignoreCase = true) }
            items[position].answer = file.absolutePath
            recycler.adapter?.notifyItemChanged(position)
        } else {
            // Removes the unused temp file when the capture is cancelled or fails.
            pendingCameraFile?.delete()
        }
        pendingPhotoPosition = -1
        pendingCameraFile = null
    }

    /**
     * Splits on underscores and drops blank pieces; the first piece is the question text. For
     * example, "Warna_Merah_Biru" gives [Merah, Biru], while "Nama" or "Nama_" gives an empty
     * list.
     */
    private fun parseChoiceOptions(rawQuestion: String): List<String> {
        val parts = rawQuestion.split("_")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        return if (parts.size >= 2) parts.drop(1) else emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_session)

        recycler = findViewById(R.id.recyclerQuestions)
        recycler.layoutManager = LinearLayoutManager(this)

        // Missing extras become empty strings; JSONArray("") throws, and the throw is caught below
        // to give an empty answer list.
        val jawabanJson = intent.getStringExtra("jawabanJson") ?: ""
        val questionsJson = intent.getStringExtra("questionsJson") ?: ""

        rawQuestions = parseAsQuestionList(questionsJson)
        rawRosterQuestions = parseAsQuestionList(intent.getStringExtra("pertanyaanRosterJson") ?: "")
        val sessionId = intent.getLongExtra("sessionId", 0L)

        val arr = runCatching { JSONArray(jawabanJson) }.getOrElse { JSONArray() }
        items = mutableListOf()
        // Each answer entry becomes exactly one item, so positions in items match positions in the
        // stored array.
        for (i in 0 until arr.length()) {
            val obj = arr.opt(i)
            if (obj is JSONObject) {
                val rawEntryQuestion = rawQuestions.getOrNull(i).orEmpty()
                val storedQuestion = obj.optString("pertanyaan", "")
                // Input rules and options come from the survey's raw question: the stored text is
                // the interview's prompt, written without its markers and options.
                val resolvedQuestion = rawEntryQuestion.ifBlank { storedQuestion }
                val spec = parseQuestionInputSpec(resolvedQuestion)
                // Display text order: the stored prompt, then the parsed prompt, then a numbered
                // label; index 2 becomes "Pertanyaan 3".
                val question = storedQuestion.ifBlank { spec.prompt }.ifBlank { "Pertanyaan ${i + 1}" }
                val answer = obj.optString("jawaban", "")
                // Roster rows are kept as raw JSON text and parsed again only in
                // buildMergedJawaban.
                val roster = obj.optJSONArray("rosterRows")
                val options = parseChoiceOptions(resolvedQuestion)
                items.add(
                    QuestionItem(
                        question = question,
                        answer = answer,
                        rosterJson = roster?.toString(),
                        options = options,
                        mandatory = spec.mandatory,
                        integer = spec.integer,
                        integerDigits = spec.integerDigits,
                        decimal = spec.decimal
                    )
                )
            } else {
                // Non-object entries, such as a bare string or number, are used as the answer text
                // through toString and have no roster.
                val opts = rawQuestions.getOrNull(i)?.let { parseChoiceOptions(it) } ?: emptyList()
                val spec = parseQuestionInputSpec(rawQuestions.getOrNull(i).orEmpty())
                items.add(
                    QuestionItem(
                        question = spec.prompt.ifBlank { "Pertanyaan ${i + 1}" },
                        answer = obj?.toString() ?: "",
                        rosterJson = null,
                        options = opts,
                        mandatory = spec.mandatory,
                        integer = spec.integer,
                        integerDigits = spec.integerDigits,
                        decimal = spec.decimal
                    )
                )
            }
        }

        val adapter = QuestionEditAdapter(
            items = items,
            rawRosterQuestions = rawRosterQuestions,
            onAnswerChanged = { position, updatedItem -> items[position] = updatedItem },
            onPhotoClicked = { position -> showPhotoChooser(position) }
        )
        recycler.adapter = adapter

        val btnCancel = findViewById<Button>(R.id.buttonCancelEdit)
        val btnUpdate = findViewById<Button>(R.id.buttonUpdateEdit)

        btnCancel.setOnClickListener { finish() }

        btnUpdate.setOnClickListener {
            // Finds the first failing item, checking the rules in this order. With integerDigits 4
            // the pattern is \d{4}, so "0123" passes and "123" fails. Without a digit count, one
            // or more digits are needed. A decimal answer must parse as a Double, so "3.5" passes
            // and "3,5" fails.
            val invalidPosition = items.indexOfFirst {
                when {
                    it.mandatory && it.answer.isBlank() -> true
                    it.integer -> {
                        val expectedPattern = it.integerDigits?.let { digits -> "\\d{$digits}" } ?: "\\d+"
                        !Regex(expectedPattern).matches(it.answer)
                    }

                    it.decimal -> it.answer.isBlank() || it.answer.toDoubleOrNull() == null
                    else -> false
                }
            }
            if (invalidPosition >= 0) {
                // Posted so the lookup runs after pending layout; findViewHolderForAdapterPosition
                // returns null for a row that is off screen, and then only the toast appears.
                recycler.post {
                    (recycler.findViewHolderForAdapterPosition(invalidPosition) as? QuestionEditAdapter.VH)?.apply {
                        editAnswer.error = "Pertanyaan wajib diisi atau format jawaban tidak valid"
                        textQuestion.error = "Periksa jawaban ini"
                    }
                }
                Toast.makeText(this, "Periksa jawaban yang wajib diisi atau format angkanya", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val mergedJawaban = buildMergedJawaban(items)
            val session = buildSessionFromIntent(sessionId, mergedJawaban)
            // Disabled while the coroutine runs so a second tap cannot start a second save; it is
            // enabled again only when the local save fails.
            btnUpdate.isEnabled = false
            lifecycleScope.launch {
                // The local save must succeed first; on failure the activity stays open and the
                // removed photos remain on disk.
                runCatching { repository.updateTrackingSession(session) }.onFailure {
                    Toast.makeText(this@EditSessionActivity, "Simpan lokal gagal: ${it.message}", Toast.LENGTH_LONG).show()
                    btnUpdate.isEnabled = true
                    return@launch
                }
                // Files are deleted only after the saved session no longer refers to them.
                removedPhotos.forEach { it.delete() }

                val resultIntent = Intent().apply { putExtra("jawabanJson", mergedJawaban) }
                // The server result only changes the toast text; either way the activity returns
                // RESULT_OK with the merged JSON, because the local copy is already saved.
                val syncResult = repository.updateSessionOnServer(session)
                if (syncResult.isSuccess) {
                    Toast.makeText(this@EditSessionActivity, "Update ke server sukses.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(
                        this@EditSessionActivity,
                        "Update server gagal: ${syncResult.exceptionOrNull()?.message}. Perubahan disimpan lokal.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
    }

    /**
     * The third option, removal, is offered only when the row already has an answer, so index 2 is
     * reachable only in that case.
     */
    private fun showPhotoChooser(position: Int) {
        pendingPhotoPosition = position
        val hasOldPhoto = items[position].answer.isNotBlank()
        val options = if (hasOldPhoto) {
            arrayOf("Ganti dari galeri", "Ganti dengan kamera", "Hapus foto")
        } else {
            arrayOf("Ambil dari galeri", "Ambil dengan kamera")
        }
        AlertDialog.Builder(this)
            .setTitle("Foto jawaban")
            .setItems(options) { _, index ->
                when (index) {
                    // OpenDocument restricts the picker to these three image MIME types.
                    0 -> galleryPicker.launch(arrayOf("image/jpeg", "image/png", "image/webp"))
                    1 -> startCameraOrRequestPermission()
                    2 -> {
                        val old = items[position].answer
                        // Remote photos are kept; local copies are removed once the change is saved
                        if (!old.startsWith("http", ignoreCase = true)) removedPhotos += File(old)
                        items[position].answer = ""
                        recycler.adapter?.notifyItemChanged(position)
                        pendingPhotoPosition = -1
                    }
                }
            }
            .setOnCancelListener { pendingPhotoPosition = -1 }
            .show()
    }

    private fun startCameraOrRequestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        } else cameraPermission.launch(Manifest.permission.CAMERA)
    }

    /**
     * Returns when no row is pending, for example if the pick was reset before the permission
     * result arrived.
     */
    private fun launchCamera() {
        val position = pendingPhotoPosition
        if (position < 0) return
        val directory = File(filesDir, "photos").apply { mkdirs() }
        // createTempFile gives a unique name in the photos directory, so repeated captures never
        // overwrite each other.
        val file = File.createTempFile("edit_photo_", ".jpg", directory)
        pendingCameraFile = file
        // The authority string must match a FileProvider declared for this app, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this, "com.lannotra.app.fileprovider", file)
        cameraPicker.launch(uri)
    }

    /**
     * Writes one object per item with pertanyaan and jawaban, plus foto_url_lama and rosterRows
     * when present; roster text that fails to parse as a JSON array is left out.
     */
    private fun buildMergedJawaban(items: List<QuestionItem>): String {
        val out = JSONArray()
        items.forEach { qi ->
            val o = JSONObject().apply {
                put("pertanyaan", qi.question)
                put("jawaban", qi.answer)
                qi.photoOriginalUrl?.let { put("foto_url_lama", it) }
                qi.rosterJson?.takeIf { it.isNotBlank() }?.let {
                    runCatching { put("rosterRows", JSONArray(it)) }
                }
            }
            out.put(o)
        }
        return out.toString()
    }

    /**
     * Copies every other session field from the launching intent unchanged; a missing extra
     * becomes an empty string, 0 or false.
     */
    private fun buildSessionFromIntent(sessionId: Long, mergedJawaban: String): TrackingSessionEntity {
        return TrackingSessionEntity(
            id = sessionId,
            userId = intent.getStringExtra("userId") ?: "",
            namaResponden = intent.getStringExtra("namaResponden") ?: "",
            kodeSurvei = intent.getStringExtra("kodeSurvei") ?: "",
            namaSurvei = intent.getStringExtra("namaSurvei") ?: "",
            waktuMulai = intent.getStringExtra("waktuMulai") ?: "",
            waktuSelesai = intent.getStringExtra("waktuSelesai") ?: "",
            durasiDetik = intent.getLongExtra("durasiDetik", 0L),
            trackingJson = intent.getStringExtra("trackingJson") ?: "",
            jawabanJson = mergedJawaban,
            firstLat = intent.getDoubleExtra("firstLat", 0.0),
            firstLng = intent.getDoubleExtra("firstLng", 0.0),
            lastLat = intent.getDoubleExtra("lastLat", 0.0),
            lastLng = intent.getDoubleExtra("lastLng", 0.0),
            rootDetected = intent.getBooleanExtra("rootDetected", false),
            mockGpsDetected = intent.getBooleanExtra("mockGpsDetected", false),
            statusKirim = intent.getStringExtra("statusKirim") ?: "",
            serverSessionId = intent.getLongExtra("serverSessionId", 0L)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes from 1000 to 1999 carry a roster result for the item at requestCode -
        // 1000; for example, 1003 updates position 3.
        if (resultCode != RESULT_OK || data == null) return
        // Request codes 1000..1999 carry the roster result for item (requestCode - 1000)
        if (requestCode < 1000 || requestCode >= 2000) return

        val position = requestCode - 1000
        val rosterJson = data.getStringExtra("rosterJson")
        // A result for a position outside the list, or one with a null or blank roster, is
        // ignored.
        if (position in items.indices && rosterJson != null && rosterJson.isNotBlank()) {
            items[position].rosterJson = rosterJson
            recycler.adapter?.notifyItemChanged(position)
        }
    }
}
