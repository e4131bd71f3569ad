/*
 * Runs one survey interview on screen: it takes a respondent name, builds answer fields from
 * question strings, shows a running timer and stores the answers as JSON through the ViewModel
 * while a location tracking service runs. A session id decides whether onCreate resumes a stored,
 * unsent session through prepareSession or waits for Start to create a new one; the id comes from
 * the Intent, the saved instance state or shared preferences. Answers live in the answers list,
 * which is index-matched to questions and to the alternating label and field children of
 * questionsContainer, and optional roster rows live in rosterRows. renderQuestions rebuilds every
 * view from these lists, while applyAnswersToViews, buildJawabanArray and the text watchers keep
 * the lists and views in step. Progress is written on pause and stop, and finishInterview
 * validates, saves, stops tracking and submits before returning to the dashboard.
 */
package com.lannotra.app.ui.interview

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.lannotra.app.R
import com.lannotra.app.LannotraApp
import com.lannotra.app.di.AppModule
import com.lannotra.app.di.ViewModelFactory
import com.lannotra.app.service.LocationTrackingService
import com.lannotra.app.ui.dashboard.DashboardActivity
import com.lannotra.app.util.normalizedDecimalInput
import com.lannotra.app.util.parseAsQuestionList
import com.lannotra.app.util.parseQuestionInputSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URL
import java.text.ParseException
import java.util.Date

@Suppress("DEPRECATION")
class InterviewActivity : AppCompatActivity() {
        /**
         * Returns true when either fine or coarse location is granted, so an approximate-only
         * grant is enough. onRequestPermissionsResult applies the same either-one rule to the
         * dialog's answer.
         */
        private fun hasLocationPermission(): Boolean {
                val fine =
                        ContextCompat.checkSelfPermission(
                                this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                val coarse =
                        ContextCompat.checkSelfPermission(
                                this,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                return fine || coarse
        }

        /**
         * Asks for both location permissions in one dialog. The answer arrives in
         * onRequestPermissionsResult under LOCATION_PERM_REQUEST, which enables or disables the
         * Start button.
         */
        private fun requestLocationPermissions() {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        LOCATION_PERM_REQUEST
                )
        }

        /**
         * These view fields are bound in onCreate right after setContentView. Everything that
         * touches them runs after that point, apart from onPermissionsResult and onBackPressed,
         * which check isInitialized first.
         */
        private lateinit var respondentInput: TextInputEditText
        private lateinit var buttonStart: Button
        private lateinit var buttonStop: Button
        private lateinit var questionsSection: View
        private lateinit var questionsContainer: LinearLayout
        private lateinit var timerView: TextView
        private lateinit var surveyNameView: TextView

        /**
         * Created in onCreate with a ViewModelFactory built from the repository and preferences
         * supplied by AppModule. It handles session start, progress saves, the final save and
         * submission.
         */
        private lateinit var viewModel: InterviewViewModel

        // Data
        private var sessionId: Long = -1L
        /**
         * Set when finishInterview starts. While it is true, onPause and onStop skip their
         * progress saves. If validation fails, it is reset to false so that later pauses save
         * again.
         */
        private var isCompletingInterview = false
        /**
         * Holds one answer string per question, at the same index as questions. ensureAnswerSize
         * resizes it before every render, so code that indexes it after renderQuestions stays in
         * range.
         */
        private val answers = mutableListOf<String>()
        /**
         * Maps a question index to the http URL of a photo that a new local photo replaced.
         * buildJawabanArray sends it as foto_url_lama next to the new answer.
         */
        private val replacedPhotoUrls = mutableMapOf<Int, String>()

        /**
         * Empty until the first lifecycleScope coroutine in onCreate reads it from the stored
         * session data. It is passed to every ViewModel save call.
         */
        private var userId: String = ""
        private var surveyName: String = ""
        private var surveyCode: String = ""
        private var respondentName: String = ""
        /**
         * Index of the photo question whose chooser is open, or -1 when none is. The gallery and
         * camera callbacks read it when they return, then reset it to -1.
         */
        private var pendingPhotoIndex = -1
        /**
         * Temp file handed to the camera through FileProvider. cameraLauncher keeps it as the
         * answer on success, deletes it otherwise, and clears this field in both cases.
         */
        private var pendingCameraFile: File? = null
        /**
         * Decides whether renderQuestions adds the roster section and whether buildJawabanArray
         * attaches roster rows. It is set from the Intent, the saved state, or the stored survey
         * during a resume.
         */
        private var rosterEnabled = false
        /**
         * Question strings for each roster column. Every row in rosterRows is padded or created to
         * this length.
         */
        private var rosterQuestions: List<String> = emptyList()
        /**
         * Each inner list is one roster row, holding one answer per roster question. The watchers
         * and radio listeners write straight into these inner lists, so edits are kept without any
         * further copying.
         */
        private val rosterRows = mutableListOf<MutableList<String>>()
        /**
         * Null until renderQuestions adds the roster section. Until then renderRosterRows has
         * nowhere to add rows and does nothing visible.
         */
        private var rosterRowsContainer: LinearLayout? = null

        /**
         * Document picker for gallery photos. The chosen image is copied into app storage, so the
         * answer stores a file path that stays readable after the content URI permission lapses.
         */
        private val galleryPicker =
                registerForActivityResult(
                        ActivityResultContracts.OpenDocument()
                ) { uri ->
                        val index = pendingPhotoIndex
                        // Cancelling the picker gives a null uri. The pending index is cleared, so
                        // a later result cannot land on a stale question.
                        if (uri == null || index < 0) {
                                pendingPhotoIndex = -1
                                return@registerForActivityResult
                        }

                        // The name uses the current time in milliseconds, so each pick gets its
                        // own file under filesDir/photos. mkdirs creates that folder on first use.
                        val imageFile = File(filesDir, "photos/photo_${System.currentTimeMillis()}.jpg")
                        imageFile.parentFile?.mkdirs()
                        try {
                                contentResolver.openInputStream(uri)?.use { input ->
                                        imageFile.outputStream().use { output -> input.copyTo(output) }
                                }
                                setPhotoAnswer(index, imageFile)
                        } catch (e: Exception) {
                                Toast.makeText(
                                        this,
                                        "Foto tidak dapat dibaca: ${e.message}",
                                        Toast.LENGTH_LONG
                                ).show()
                        }
                        // Reached on both the success and failure paths, so the pending index
                        // never outlives one pick.
                        pendingPhotoIndex = -1
                }

        /**
         * Runs only when the chooser found the camera permission missing. Once it is granted, the
         * camera opens for the same pendingPhotoIndex.
         */
        private val cameraPermissionLauncher =
                registerForActivityResult(
                        ActivityResultContracts.RequestPermission()
                ) { isGranted ->
                        if (isGranted) {
                                launchCamera()
                        } else {
                                Toast.makeText(
                                        this,
                                        "Izin kamera diperlukan untuk mengambil foto",
                                        Toast.LENGTH_LONG
                                ).show()
                        }
                }

        /**
         * TakePicture writes into the uri that launchCamera passed and reports only success or
         * failure. The file and index therefore come from the pending fields set before the
         * launch.
         */
        private val cameraLauncher =
                registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
                        val index = pendingPhotoIndex
                        val file = pendingCameraFile
                        if (success && index >= 0 && file != null) {
                                setPhotoAnswer(index, file)
                        } else {
                                // A cancelled or failed capture leaves an empty temp file behind,
                                // and this removes it.
                                file?.delete()
                        }
                        pendingPhotoIndex = -1
                        pendingCameraFile = null
                }

        /**
         * Stores the active session id under the key sessionId. With no survey in the Intent,
         * onCreate reads it back through getPersistedActiveSessionId to resume after the activity
         * was gone. Errors are logged and not rethrown.
         */
        private fun persistActiveSessionId(sessionId: Long) {
                try {
                        getSharedPreferences("lannotra_tracking_service", MODE_PRIVATE)
                                .edit()
                                .putLong("sessionId", sessionId)
                                .apply()
                } catch (e: Exception) {
                        Log.e("InterviewActivity", "Error persisting active session id", e)
                }
        }

        /**
         * Returns -1 when nothing is stored or reading fails. Callers treat any id of zero or
         * below as no session.
         */
        private fun getPersistedActiveSessionId(): Long {
                return try {
                        getSharedPreferences("lannotra_tracking_service", MODE_PRIVATE)
                                .getLong("sessionId", -1L)
                } catch (e: Exception) {
                        -1L
                }
        }

        /**
         * Called by finishInterview, so a finished interview is not resumed the next time the
         * screen opens without a survey.
         */
        private fun clearPersistedActiveSessionId() {
                try {
                        getSharedPreferences("lannotra_tracking_service", MODE_PRIVATE)
                                .edit()
                                .remove("sessionId")
                                .apply()
                } catch (e: Exception) {
                        Log.e("InterviewActivity", "Error clearing active session id", e)
                }
        }

        /**
         * Adds the sessionId extra only when an id exists. stopService matches a service by its
         * component, not its extras, so the same builder also works for stopping it.
         */
        private fun trackingServiceIntent(): Intent {
                return Intent(this, LocationTrackingService::class.java).apply {
                        if (sessionId > 0) {
                                putExtra("sessionId", sessionId)
                        }
                }
        }

        /**
         * On API 26 and above the service is started with startForegroundService. Older versions
         * use a plain startService.
         */
        private fun startTrackingService() {
                val intent = trackingServiceIntent()
                try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(this, intent)
                        } else {
                                startService(intent)
                        }
                } catch (e: Exception) {
                        Log.e("InterviewActivity", "Failed to start tracking service", e)
                        // Fall back to a plain startService call
                        startService(intent)
                }
        }


        /**
         * Both formatters come from shared helpers and are created on first use. isoFormatter
         * writes the start and end times; both are used to parse stored start times.
         */
        private val isoFormatter by lazy { sharedIsoFormatter() }
        private val legacyFormatter by lazy { sharedLegacyFormatter() }

        /**
         * An elapsedRealtime value marking the interview start. calculateDurasiMs uses it only
         * when startTimeText cannot be parsed and no saved duration exists.
         */
        private var startElapsed: Long = 0L
        /**
         * Set by Start, by prepareSession or from saved state. Because it is lateinit,
         * onSaveInstanceState checks isInitialized before writing it.
         */
        private lateinit var startTimeText: String
        /**
         * The duration in seconds known from storage or from the last save. calculateDurasiMs
         * never reports less than this, so a resumed timer does not run backwards.
         */
        private var savedDurasiDetik: Long = 0L

        // Tries the ISO format first, then the legacy format
        private fun parseDateToEpochMillis(dateString: String): Long? {
                // Returns null only when neither format can read the string. Callers then fall
                // back to the saved duration or the elapsed clock.
                return try {
                        isoFormatter.parse(dateString)?.time
                } catch (e: ParseException) {
                        try {
                                legacyFormatter.parse(dateString)?.time
                        } catch (e: ParseException) {
                                null
                        }
                }
        }

        /**
         * Loads the survey and roster setup from the Intent, resolves which session to use, binds
         * views and the ViewModel, and overlays saved instance state. It then starts the coroutine
         * that loads the user and may resume a session, and wires up the Start and Stop buttons
         * and the message collector.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.activity_interview)

                // Read initial values from the Intent extras
                surveyName = intent.getStringExtra("surveyName").orEmpty()
                surveyCode = intent.getStringExtra("surveyCode").orEmpty()
                respondentName = intent.getStringExtra("respondentName").orEmpty()
                val questionsJson = intent.getStringExtra("questionsJson").orEmpty()
                val rosterFlag = intent.getStringExtra("roster").orEmpty()
                val rosterQuestionsJson = intent.getStringExtra("pertanyaanRosterJson").orEmpty()
                // Any non-blank value other than "0" or "false" in any letter case turns the
                // roster on. For example "1", "yes" and "TRUE" enable it, while "", "0" and
                // "False" do not.
                rosterEnabled = rosterFlag.trim().let { value ->
                        value.isNotBlank() && value != "0" && value.lowercase() != "false"
                }
                // Empty when the Intent carries no roster JSON. prepareSession may fill it from
                // the stored survey, and loadSavedAnswers may infer it from saved rows.
                rosterQuestions = rosterQuestionsJson.parseAsQuestionList()
                // The id comes from the Intent first, then, when the Intent names no survey, from
                // the persisted active session. A positive id means onCreate will try to resume
                // that session instead of waiting for Start.
                sessionId = intent.getLongExtra("sessionId", -1L)
                if (sessionId <= 0L && surveyCode.isEmpty()) sessionId = getPersistedActiveSessionId()

                // Bind views
                surveyNameView = findViewById(R.id.textSurveyName)
                respondentInput = findViewById(R.id.inputRespondent)
                buttonStart = findViewById(R.id.buttonStartInterview)
                buttonStop = findViewById(R.id.buttonStopInterview)
                questionsSection = findViewById(R.id.questionsSection)
                questionsContainer = findViewById(R.id.questionsContainer)
                timerView = findViewById(R.id.textTimer)

                // ViewModel
                val factory =
                        ViewModelFactory(
                                AppModule.provideRepository(this),
                                AppModule.providePreferences(this)
                        )
                // ViewModelProvider returns the same InterviewViewModel across configuration
                // changes, so the message flow and any running save survive a rotation.
                viewModel =
                        ViewModelProvider(this, factory).get(InterviewViewModel::class.java)


                // Values saved in onSaveInstanceState win over the Intent, since they reflect the
                // screen as the user last left it.
                if (savedInstanceState != null) {
                        sessionId = savedInstanceState.getLong(KEY_SESSION_ID, sessionId)
                        respondentName = savedInstanceState.getString(KEY_RESPONDENT_NAME, respondentName)
                        savedInstanceState.getString(KEY_START_TIME_TEXT)?.let { startTimeText = it }
                        savedDurasiDetik = savedInstanceState.getLong(KEY_SAVED_DURASI_DETIK, savedDurasiDetik)
                        rosterEnabled = savedInstanceState.getBoolean(KEY_ROSTER_ENABLED, rosterEnabled)
                        // A missing or empty saved list keeps the value taken from the Intent.
                        rosterQuestions = savedInstanceState.getStringArrayList(KEY_ROSTER_QUESTIONS)
                                ?.toList()
                                ?.takeIf { it.isNotEmpty() }
                                ?: rosterQuestions
                }

                surveyNameView.text = surveyName
                respondentInput.setText(respondentName)

                // load userId and restore an unfinished session
                lifecycleScope.launch {
                        // The user id is read first, before any session work, so that
                        // prepareSession and later saves carry it.
                        val prefs = LannotraApp.getInstance().preferences
                        userId = prefs.sessionData.first().userId
                        // With no positive id there is nothing to resume. The screen then waits
                        // for the user to press Start.
                        if (sessionId <= 0L) return@launch
                        // Runs before the session lookup, so prepareSession sees statuses the
                        // repository has already repaired.
                        AppModule.provideRepository(this@InterviewActivity).repairUnfinishedSessionStatuses()
                        prepareSession(questionsJson)
                }

                // Asks once at creation. Until the dialog is answered the Start button stays
                // enabled.
                if (!hasLocationPermission()) {
                        requestLocationPermissions()
                }

                // start interview action
                buttonStart.setOnClickListener {
                        // A blank or whitespace-only name stops the start with a toast. The form
                        // stays as it was, and the name field remains editable.
                        val name = respondentInput.text?.toString()?.trim().orEmpty()
                        if (name.isEmpty()) {
                                Toast.makeText(this, "Masukkan nama responden", Toast.LENGTH_SHORT)
                                        .show()
                                return@setOnClickListener
                        }
                        // These UI changes happen before the question check below. An empty survey
                        // therefore leaves the Start button hidden and the Stop button showing.
                        respondentName = name
                        respondentInput.isEnabled = false
                        buttonStart.visibility = View.GONE
                        questionsSection.visibility = View.VISIBLE
                        buttonStop.visibility = View.VISIBLE

                        // capture start time
                        startTimeText = isoFormatter.format(Date())
                        // startElapsed comes from the monotonic clock, which keeps running
                        // correctly even if the wall clock changes.
                        startElapsed = SystemClock.elapsedRealtime()

                        // parse questions
                        questions = questionsJson.parseAsQuestionList()
                        // Because questions has already been assigned, an empty survey still
                        // counts as initialized for the save methods.
                        if (questions.isEmpty()) {
                                Toast.makeText(
                                                this,
                                                "Survey belum memiliki pertanyaan",
                                                Toast.LENGTH_LONG
                                        )
                                        .show()
                                return@setOnClickListener
                        }

                        // The form is shown right away. The session is created in the background
                        // afterwards and becomes usable once sessionId turns positive.
                        renderQuestions()
                        // A positive id here comes from the Intent, saved state or preferences
                        // without a finished resume. Only tracking is started for it, and no new
                        // session is created.
                        if (sessionId <= 0L) {
                                // create a new tracking session
                                lifecycleScope.launch {
                                        val newSessionId = viewModel.startSession(
                                                userId,
                                                respondentName,
                                                surveyCode,
                                                surveyName,
                                                startTimeText
                                        )
                                        // A non-positive id from startSession means no session was
                                        // created. Tracking is not started, and saves stay off
                                        // because they require a positive sessionId.
                                        if (newSessionId > 0L) {
                                                sessionId = newSessionId
                                                persistActiveSessionId(newSessionId)
                                                startTrackingService()
                                        }
                                }
                        } else {
                                startTrackingService()
                        }
                        // The timer starts at once, even while the session is still being created
                        // in the background.
                        startTimer()
                }

                buttonStop.setOnClickListener {
                        // Ask user to confirm before finishing/submitting
                        showStopConfirmation()
                }

                // observe messages from ViewModel
                lifecycleScope.launch {
                        // Shows each non-blank message from the ViewModel as a short toast. The
                        // collector runs for as long as the activity's lifecycle scope is alive.
                        viewModel.message.collect { message ->
                                if (!message.isNullOrBlank()) {
                                        Toast.makeText(this@InterviewActivity, message, Toast.LENGTH_SHORT).show()
                                }
                        }
                }
        }

        /**
         * Resumes a stored session. It copies the session's survey and respondent, rebuilds
         * questions and roster setup, reloads saved answers, restores the clock, and switches the
         * UI to the started state. It then persists the id and starts tracking and the timer,
         * which is the same end state Start reaches.
         */
        private suspend fun prepareSession(questionsJson: String) {
                val repository = AppModule.provideRepository(this)
                val session = repository.getSessionById(sessionId)
                // Only sessions not yet sent are resumed. For a missing one or any other status the
                // screen stays in its pre-start state, and Start creates a new session.
                if (session == null || session.statusKirim != "BELUM_TERKIRIM") {
                        sessionId = -1L
                        return
                }

                // The stored session's names override what came from the Intent. This also updates
                // the two visible fields.
                surveyName = session.namaSurvei
                surveyCode = session.kodeSurvei
                respondentName = session.namaResponden
                surveyNameView.text = surveyName
                respondentInput.setText(respondentName)

                val survey = repository
                        .getLocalSurveys()
                        .firstOrNull { it.kodeSurvei == surveyCode }
                // Question JSON from the Intent wins. It is looked up in the local survey with the
                // matching code only when the Intent carries none.
                val effectiveQuestionsJson = questionsJson.ifEmpty {
                        survey?.pertanyaanJson.orEmpty()
                }
                // Roster questions from the stored survey are used only when the Intent and saved
                // state supplied none.
                if (survey != null) {
                        if (rosterQuestions.isEmpty()) {
                                rosterQuestions = survey.pertanyaanRosterJson.parseAsQuestionList()
                        }
                        // The survey can switch the roster on but never off. A flag already set
                        // from the Intent or saved state stays set.
                        rosterEnabled = rosterEnabled || survey.roster.trim().let { raw ->
                                raw.isNotBlank() && raw != "0" && raw.lowercase() != "false"
                        }
                }
                // With no questions the session fields are filled in, but the form stays hidden
                // and no tracking or timer starts.
                questions = effectiveQuestionsJson.parseAsQuestionList()
                if (questions.isEmpty()) return

                // Saved answers that cannot be read are ignored
                try {
                        loadSavedAnswers(JSONArray(session.jawabanJson))
                } catch (e: Exception) {
                }
                // Views are built first and then updated from answers. applyAnswersToViews looks
                // views up by position, so it needs the rendered children.
                renderQuestions()
                applyAnswersToViews()

                // Keeping the stored duration sets a floor for calculateDurasiMs, so the resumed
                // timer starts no lower than what was saved.
                savedDurasiDetik = session.durasiDetik
                val parsedStart = parseDateToEpochMillis(session.waktuMulai)
                // The start is shifted back by the wall-clock time already passed. For example, a
                // start 90 s ago with elapsedRealtime at 500000 ms gives startElapsed 410000 ms.
                // Without a readable start time, the stored duration is used instead, and
                // otherwise the clock starts now.
                startElapsed = when {
                        parsedStart != null -> {
                                val elapsedMs = System.currentTimeMillis() - parsedStart
                                SystemClock.elapsedRealtime() - elapsedMs
                        }
                        session.durasiDetik > 0L ->
                                SystemClock.elapsedRealtime() - (session.durasiDetik * 1000L)
                        else -> SystemClock.elapsedRealtime()
                }
                // The stored start text is kept unchanged, so later saves report the original
                // start time.
                startTimeText = session.waktuMulai
                respondentInput.isEnabled = false
                buttonStart.visibility = View.GONE
                questionsSection.visibility = View.VISIBLE
                buttonStop.visibility = View.VISIBLE
                // Writes the id again, so a session resumed from the Intent can also be found
                // later through preferences.
                persistActiveSessionId(sessionId)
                startTrackingService()
                startTimer()
        }

        // ---------- Helpers ----------

        private lateinit var questions: List<String>

        /**
         * Rebuilds answers to exactly questions.size, keeping existing values by index and filling
         * new ones with "". For example, [a, b, c] with two questions becomes [a, b], and with
         * four it becomes [a, b, c, ""].
         */
        private fun ensureAnswerSize() {
                val currentAnswers = answers.toList()
                answers.clear()
                answers.addAll(questions.indices.map { index -> currentAnswers.getOrElse(index) { "" } })
        }

        /**
         * Writes each change into the given row list at the given column. The text is trimmed and
         * passed through normalizedDecimalInput, the same treatment the main question fields get.
         */
        private fun rosterAnswerWatcher(rowAnswers: MutableList<String>, index: Int): TextWatcher =
                object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                rowAnswers[index] = s?.toString()?.trim().orEmpty().normalizedDecimalInput()
                        }
                        override fun afterTextChanged(s: Editable?) = Unit
                }

        /**
         * Produces an array of rows, where each row is an array of {"jawaban": value} objects in
         * column order. loadSavedAnswers reads this shape back.
         */
        private fun buildRosterRowsJson(): JSONArray {
                return JSONArray().apply {
                        rosterRows.forEach { row ->
                                put(JSONArray().apply {
                                        row.forEach { answer -> put(JSONObject().put("jawaban", answer)) }
                                })
                        }
                }
        }

        /**
         * Appends a row padded with "" to the roster question count. It then redraws every row,
         * because row headers and delete buttons depend on the row count.
         */
        private fun addRosterRow(initialAnswers: List<String> = emptyList()) {
                rosterRows += MutableList(rosterQuestions.size) { index ->
                        initialAnswers.getOrElse(index) { "" }
                }
                renderRosterRows()
        }

        /**
         * Ignores an index that is out of range. When the last row is removed, a blank row takes
         * its place, so the roster always shows at least one row to fill in.
         */
        private fun removeRosterRow(index: Int) {
                if (index in rosterRows.indices) rosterRows.removeAt(index)
                if (rosterRows.isEmpty() && rosterQuestions.isNotEmpty()) {
                        rosterRows += MutableList(rosterQuestions.size) { "" }
                }
                renderRosterRows()
        }

        /**
         * Clears and rebuilds every row view from rosterRows. Each field reads its starting value
         * from its row and writes changes straight back into the same row list.
         */
        private fun renderRosterRows() {
                rosterRowsContainer?.removeAllViews()
                rosterRows.forEachIndexed { rowIndex, rowAnswers ->
                        val rowContainer = LinearLayout(this).apply {
                                orientation = LinearLayout.VERTICAL
                                setPadding(12, 16, 12, 16)
                                background = ContextCompat.getDrawable(this@InterviewActivity, R.drawable.rounded_surface)
                                layoutParams = LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply { bottomMargin = 16 }
                        }

                        val header = TextView(this).apply {
                                text = "Usaha ${rowIndex + 1}"
                                setTextColor(getColor(R.color.textPrimary))
                                setPadding(0, 0, 0, 8)
                        }
                        rowContainer.addView(header)

                        // A delete button is shown only when there are at least two rows. The
                        // single remaining row therefore cannot be removed from here.
                        if (rosterRows.size > 1) {
                                val deleteButton = Button(this).apply {
                                        text = "Hapus baris"
                                        // The captured rowIndex stays correct because every add or
                                        // remove redraws all rows with fresh indexes.
                                        setOnClickListener { removeRosterRow(rowIndex) }
                                }
                                rowContainer.addView(deleteButton)
                        }

                        rosterQuestions.forEachIndexed { questionIndex, question ->
                                val parsed = question.parseChoiceQuestion()
                                val questionView = TextView(this).apply {
                                        text = parsed.prompt
                                        setTextColor(getColor(R.color.textPrimary))
                                        setPadding(0, 12, 0, 4)
                                }
                                rowContainer.addView(questionView)

                                // A question with options becomes a radio group, and any other
                                // question becomes a text field. Unlike the main form, roster rows
                                // have no photo case.
                                val answerView = if (parsed.options.isNotEmpty()) {
                                        RadioGroup(this).apply {
                                                orientation = RadioGroup.VERTICAL
                                                parsed.options.forEach { option ->
                                                        val radio = RadioButton(this@InterviewActivity).apply {
                                                                id = View.generateViewId()
                                                                text = option
                                                                setTextColor(getColor(R.color.textPrimary))
                                                                setPadding(0, 8, 0, 8)
                                                                // The button whose text equals the stored cell
                                                                // starts out checked. This happens before the
                                                                // group's listener is attached, so restoring the
                                                                // check does not trigger a write.
                                                                isChecked = rowAnswers.getOrNull(questionIndex) == option
                                                        }
                                                        addView(radio)
                                                }
                                                // Stores the checked button's trimmed text in this
                                                // row's cell. If the checked view is not found, the
                                                // cell becomes "".
                                                setOnCheckedChangeListener { group, checkedId ->
                                                        rowAnswers[questionIndex] = group.findViewById<RadioButton>(checkedId)
                                                                ?.text?.toString()?.trim().orEmpty()
                                                }
                                        }
                                } else {
                                        EditText(this).apply {
                                                id = View.generateViewId()
                                                val inputSpec = question.parseQuestionInputSpec()
                                                hint = if (inputSpec.integer || inputSpec.decimal) {
                                                        "Masukkan angka"
                                                } else {
                                                        "Tulis jawaban"
                                                }
                                                if (inputSpec.integer || inputSpec.decimal) {
                                                        inputType =
                                                                if (inputSpec.decimal) {
                                                                        android.text.InputType.TYPE_CLASS_NUMBER or
                                                                                android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
                                                                } else {
                                                                        android.text.InputType.TYPE_CLASS_NUMBER
                                                                }
                                                        // Number fields in roster rows get only the
                                                        // digit-length limit from the input spec, when the
                                                        // spec sets one.
                                                        inputSpec.integerDigits?.let { digitCount ->
                                                                filters = arrayOf(InputFilter.LengthFilter(digitCount))
                                                        }
                                                } else {
                                                        minLines = 2
                                                }
                                                // A row shorter than the question list shows ""
                                                // here. loadSavedAnswers pads short rows, so the
                                                // watcher's write has a cell to land in.
                                                setText(rowAnswers.getOrNull(questionIndex).orEmpty())
                                                setPadding(16, 16, 16, 16)
                                                background = ContextCompat.getDrawable(this@InterviewActivity, R.drawable.rounded_surface)
                                                setTextColor(getColor(R.color.textPrimary))
                                                setHintTextColor(getColor(R.color.textMuted))
                                                // The watcher is added after setText, so the initial
                                                // fill does not write back into the row.
                                                addTextChangedListener(rosterAnswerWatcher(rowAnswers, questionIndex))
                                        }
                                }
                                rowContainer.addView(answerView)
                        }
                        rosterRowsContainer?.addView(rowContainer)
                }
        }

        /**
         * The result of parseChoiceQuestion: the prompt text and, for a choice question, its
         * option labels in order.
         */
        private data class ChoiceQuestion(
                val prompt: String,
                val options: List<String>
        )

        /**
         * Splits on "_", trims the parts and drops empty ones. "Color_Red_Blue" gives prompt Color
         * with options [Red, Blue]. A string with fewer than two non-empty parts, such as "Color"
         * or "Color__", is a plain question, and its whole text goes through
         * parseQuestionInputSpec to get the prompt.
         */
        private fun String.parseChoiceQuestion(): ChoiceQuestion {
                val parts = split("_").map { it.trim() }.filter { it.isNotEmpty() }
                if (parts.size < 2) return ChoiceQuestion(parseQuestionInputSpec().prompt, emptyList())
                return ChoiceQuestion(parts.first().parseQuestionInputSpec().prompt, parts.drop(1))
        }

        /**
         * The prompt alone, used both to detect photo questions and to write pertanyaan in the
         * saved JSON.
         */
        private fun String.questionPrompt(): String {
                return parseChoiceQuestion().prompt
        }

        /**
         * Keeps only digits, plus '.' and ',' when decimal is true, and allows at most one
         * separator in the whole field. Returning null accepts the typed text as it is, and
         * returning a string replaces it.
         */
        private fun numericFilter(decimal: Boolean): InputFilter {
                return InputFilter { source, start, end, destination, dstart, dend ->
                        val candidate = source.subSequence(start, end).toString()
                        val current =
                                destination.toString().removeRange(dstart, dend)
                        val allowed =
                                if (decimal) "0123456789.," else "0123456789"

                        val candidateFiltered = candidate.filter { it in allowed }
                        val nextValue = current + candidateFiltered
                        // Current "1.5" plus typed "." gives two separators, so every separator is
                        // stripped from the insert and "" is returned, which blocks the keystroke.
                        // Typing "a7" into an integer field returns "7".
                        val filtered =
                                if (decimal && nextValue.count { it == '.' || it == ',' } > 1) {
                                        candidateFiltered.filterNot { it == '.' || it == ',' }
                                } else {
                                        candidateFiltered
                                }

                        // When nothing had to be removed, null tells the framework to keep the
                        // original input, including any span styling.
                        if (filtered == candidate) null else filtered
                }
        }

        /**
         * A question whose prompt, trimmed and ignoring case, is exactly "gambar" gets the photo
         * view instead of a text field.
         */
        private fun isPhotoQuestion(question: String): Boolean =
                question.questionPrompt().trim().equals("gambar", ignoreCase = true)

        /**
         * Stores the file path as the answer. An http URL it replaces is remembered first, so the
         * saved JSON can carry it as foto_url_lama.
         */
        private fun setPhotoAnswer(index: Int, file: File) {
                val old = answers.getOrElse(index) { "" }
                if (old.startsWith("http", ignoreCase = true)) {
                        replacedPhotoUrls[index] = old
                }
                answers[index] = file.absolutePath
                // A full re-render is needed because the photo preview and the button label are
                // built from answers only when the view is created.
                renderQuestions()
                applyAnswersToViews()
        }

        /**
         * Does nothing unless a photo question is pending. This covers the permission callback
         * arriving after the pending index was cleared.
         */
        private fun launchCamera() {
                val index = pendingPhotoIndex
                if (index < 0) return

                val photoDir = File(filesDir, "photos").apply { mkdirs() }
                // createTempFile gives each capture its own name inside filesDir/photos, and the
                // folder is created first if it is missing.
                val file = File.createTempFile("photo_", ".jpg", photoDir)
                pendingCameraFile = file
                // The authority string has to match a FileProvider declared for the app. Otherwise
                // getUriForFile throws, and no camera is launched.
                val uri = FileProvider.getUriForFile(
                        this@InterviewActivity,
                        "com.lannotra.app.fileprovider",
                        file
                )
                cameraLauncher.launch(uri)
        }

        /**
         * Records which question the result belongs to before opening any picker. A "Hapus foto"
         * entry is offered only when the question already has an answer.
         */
        private fun showPhotoChooser(index: Int) {
                pendingPhotoIndex = index
                val hasPhoto = answers.getOrElse(index) { "" }.isNotBlank()
                val choices = if (hasPhoto) {
                        arrayOf("Ambil dari galeri", "Ambil dengan kamera", "Hapus foto")
                } else {
                        arrayOf("Ambil dari galeri", "Ambil dengan kamera")
                }
                AlertDialog.Builder(this)
                        .setTitle("Foto")
                        .setItems(choices) { _, which ->
                                when (which) {
                                        // Limits the picker to JPEG, PNG and WebP documents.
                                        // galleryPicker handles the result.
                                        0 -> galleryPicker.launch(arrayOf("image/jpeg", "image/png", "image/webp"))
                                        // Opens the camera directly when the permission is already
                                        // held. Otherwise the permission request comes first, and
                                        // its callback opens the camera.
                                        1 -> {
                                                val permission = ContextCompat.checkSelfPermission(
                                                        this@InterviewActivity,
                                                        android.Manifest.permission.CAMERA
                                                )
                                                if (permission == PackageManager.PERMISSION_GRANTED) {
                                                        launchCamera()
                                                } else {
                                                        cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                                                }
                                        }
                                        // Deletes the local file, while an http answer only loses
                                        // its reference. The answer is then cleared and the view
                                        // redrawn.
                                        2 -> {
                                                answers[index].takeIf { it.isNotBlank() }?.let { oldPath ->
                                                        if (!oldPath.startsWith("http")) {
                                                                File(oldPath).delete()
                                                        }
                                                }
                                                answers[index] = ""
                                                pendingPhotoIndex = -1
                                                renderQuestions()
                                        }
                                }
                        }
                        .setOnCancelListener { pendingPhotoIndex = -1 }
                        .show()
        }

        /**
         * Builds an image preview and a button for a photo question. A local path is shown from
         * the file, an http URL is downloaded in the background, and a blank answer shows the
         * camera icon.
         */
        private fun createPhotoView(index: Int): View {
                return LinearLayout(this).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(8, 4, 8, 8)

                        val imageView = ImageView(this@InterviewActivity).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        220
                                )
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                val current = answers.getOrElse(index) { "" }
                                if (current.isNotBlank()) {
                                        // An http answer is left empty here. The background
                                        // download below fills it in when it finishes.
                                        if (!current.startsWith("http", ignoreCase = true)) {
                                                setImageURI(Uri.fromFile(File(current)))
                                        }
                                } else {
                                        setImageResource(android.R.drawable.ic_menu_camera)
                                }
                                contentDescription = "Foto jawaban"
                        }

                        // Downloads on the IO dispatcher and posts the bitmap back to the view,
                        // because views may only be changed on the UI thread. A failed download
                        // leaves the preview blank.
                        val current = answers.getOrElse(index) { "" }
                        if (current.startsWith("http", ignoreCase = true)) {
                                // Load the already uploaded photo in the background
                                lifecycleScope.launch(Dispatchers.IO) {
                                        try {
                                                val bitmap = URL(current).openStream().use { BitmapFactory.decodeStream(it) }
                                                imageView.post { imageView.setImageBitmap(bitmap) }
                                        } catch (e: Exception) {
                                        }
                                }
                        }
                        addView(imageView)

                        // The label depends on whether an answer exists when the view is built.
                        // setPhotoAnswer and the delete option re-render, so the label stays
                        // current.
                        val button = Button(this@InterviewActivity).apply {
                                text = if (answers.getOrElse(index) { "" }.isBlank()) {
                                        "Pilih foto"
                                } else {
                                        "Ganti foto"
                                }
                                setOnClickListener { showPhotoChooser(index) }
                        }
                        addView(button)
                }
        }

        /**
         * Rebuilds the whole form from questions and answers. Each question adds exactly two
         * children, the label and then the answer view, so answer i sits at child 2i+1. The roster
         * section comes after all of them, so that arithmetic holds.
         */
        private fun renderQuestions() {
                questionsContainer.removeAllViews()
                ensureAnswerSize()
                // A roster that is on gets one blank row to start with, so there is always a row
                // to fill in.
                if (rosterEnabled && rosterQuestions.isNotEmpty() && rosterRows.isEmpty()) {
                        rosterRows += MutableList(rosterQuestions.size) { "" }
                }
                questions.forEachIndexed { index, question ->
                        val parsedQuestion = question.parseChoiceQuestion()
                        // Question Label
                        val questionView =
                                TextView(this).apply {
                                        text = "${index + 1}. ${parsedQuestion.prompt}"
                                        setTextColor(getColor(R.color.textPrimary))
                                        setPadding(8, 16, 8, 8)
                                }
                        val fieldParams =
                                LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        )
                                        .apply { bottomMargin = 16 }
                        // The label and the answer view share one LayoutParams instance, so both
                        // get the same width and bottom margin.
                        questionView.layoutParams = fieldParams

                        // Answer View
                        val answerView =
                                when {
                                        // The photo check runs first, so a photo question is never
                                        // treated as a choice or text question, whatever its text.
                                        isPhotoQuestion(question) -> createPhotoView(index)
                                        parsedQuestion.options.isNotEmpty() -> {
                                                RadioGroup(this).apply {
                                                        id = View.generateViewId()
                                                        orientation = RadioGroup.VERTICAL
                                                        setPadding(8, 4, 8, 8)
                                                        parsedQuestion.options.forEach { option ->
                                                                val radio = RadioButton(this@InterviewActivity).apply {
                                                                        id = View.generateViewId()
                                                                        text = option
                                                                        setTextColor(getColor(R.color.textPrimary))
                                                                        setPadding(0, 8, 0, 8)
                                                                        // The option matching the stored answer is
                                                                        // pre-checked before the listener is attached.
                                                                        isChecked = answers.getOrNull(index) == option
                                                                }
                                                                addView(radio)
                                                        }
                                                        // Writes the trimmed text of the checked option into
                                                        // answers at this question's index.
                                                        setOnCheckedChangeListener { group, checkedId ->
                                                                answers[index] = group.findViewById<RadioButton>(checkedId)
                                                                        ?.text?.toString()?.trim().orEmpty()
                                                        }
                                                }
                                        }
                                        else -> {
                                                EditText(this).apply {
                                                        id = View.generateViewId()
                                                        val inputSpec = question.parseQuestionInputSpec()
                                                        hint = if (inputSpec.integer || inputSpec.decimal) {
                                                                "Masukkan angka"
                                                        } else {
                                                                "Tulis jawaban"
                                                        }
                                                        if (inputSpec.integer || inputSpec.decimal) {
                                                                inputType =
                                                                        if (inputSpec.decimal) {
                                                                                android.text.InputType.TYPE_CLASS_NUMBER or
                                                                                        android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
                                                                        } else {
                                                                                android.text.InputType.TYPE_CLASS_NUMBER
                                                                        }
                                                                // The digit filter runs first and the length limit
                                                                // second. Pasted characters are therefore stripped
                                                                // before the length is checked.
                                                                val numericFilters = mutableListOf<InputFilter>()
                                                                numericFilters.add(numericFilter(inputSpec.decimal))
                                                                inputSpec.integerDigits?.let { digitCount ->
                                                                        numericFilters.add(InputFilter.LengthFilter(digitCount))
                                                                }
                                                                filters = numericFilters.toTypedArray()
                                                        } else {
                                                                minLines = 2
                                                        }
                                                        // Filled before the watcher is added, so building
                                                        // the view does not rewrite the answer.
                                                        setText(answers.getOrElse(index) { "" })
                                                        setPadding(16, 16, 16, 16)
                                                        background =
                                                                ContextCompat.getDrawable(
                                                                        this@InterviewActivity,
                                                                        R.drawable.rounded_surface
                                                                )
                                                        setTextColor(getColor(R.color.textPrimary))
                                                        setHintTextColor(getColor(R.color.textMuted))
                                                        addTextChangedListener(
                                                                object : TextWatcher {
                                                                        override
                                                                        fun beforeTextChanged(
                                                                                s: CharSequence?,
                                                                                start: Int,
                                                                                count: Int,
                                                                                after: Int
                                                                        ) {}
                                                                        override
                                                                        fun onTextChanged(
                                                                                s: CharSequence?,
                                                                                start: Int,
                                                                                before: Int,
                                                                                count: Int
                                                                        ) {
                                                                                // Every edit overwrites the answer with trimmed text
                                                                                // passed through normalizedDecimalInput. When
                                                                                // applyAnswersToViews calls setText later, the
                                                                                // stored value is run through the same normalizing.
                                                                                answers[index] = s?.toString()?.trim()?.normalizedDecimalInput().orEmpty()
                                                                        }
                                                                        override
                                                                        fun afterTextChanged(s: Editable?) {}
                                                                }
                                                        )
                                                }
                                        }
                                }
                        // The layout params are set on the answer view only after it is fully
                        // built, because the photo branch returns a finished layout.
                        answerView.layoutParams = fieldParams

                        questionsContainer.addView(questionView)
                        questionsContainer.addView(answerView)
                }
                // The roster section is added after every question pair, which keeps the 2i+1
                // child positions used elsewhere unchanged.
                if (rosterEnabled && rosterQuestions.isNotEmpty()) {
                        val rosterHeader = TextView(this).apply {
                                text = "Pertanyaan roster"
                                setTextColor(getColor(R.color.textPrimary))
                                setPadding(8, 24, 8, 8)
                        }
                        val addButton = Button(this).apply {
                                text = "Tambah baris"
                                setOnClickListener { addRosterRow() }
                        }
                        val rosterContainer = LinearLayout(this).apply {
                                orientation = LinearLayout.VERTICAL
                                layoutParams = LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                        }
                        // Saving the container lets addRosterRow and removeRosterRow redraw rows
                        // without rebuilding the whole form.
                        rosterRowsContainer = rosterContainer
                        questionsContainer.addView(rosterHeader)
                        questionsContainer.addView(addButton)
                        questionsContainer.addView(rosterContainer)
                        renderRosterRows()
                }
        }

        /**
         * Pushes each stored answer into its field by position, setting text fields and checking
         * the matching radio. Photo views are layouts, so they fall through unchanged.
         */
        private fun applyAnswersToViews() {
                for (index in answers.indices) {
                        // This relies on renderQuestions having run for the current questions.
                        // Answer 2, for example, is child 5.
                        val view = questionsContainer.getChildAt(index * 2 + 1)
                        when (view) {
                                is EditText -> view.setText(answers[index])
                                is RadioGroup -> {
                                        for (childIndex in 0 until view.childCount) {
                                                val child = view.getChildAt(childIndex)
                                                        if (child is RadioButton) {
                                                                child.isChecked =
                                                                        child.text.toString() ==
                                                                                answers[index]
                                                        }
                                        }
                                }
                        }
                }
        }

        /**
         * Fills answers and rosterRows from a saved jawaban array. Each item may be an object with
         * jawaban and an optional rosterRows array, or a bare string. Items beyond the question
         * count are ignored.
         */
        private fun loadSavedAnswers(saved: JSONArray) {
                ensureAnswerSize()
                // Clearing first means the rows rebuilt here replace any rows already held,
                // instead of being added to them.
                rosterRows.clear()
                // A save longer than the current question list loses its extra items, and a
                // shorter one leaves the rest blank.
                val mappedCount = minOf(saved.length(), questions.size)
                for (index in 0 until mappedCount) {
                        when (val item = saved.opt(index)) {
                                is JSONObject -> {
                                        answers[index] = item.optString("jawaban", "")
                                        val savedRosterRows = item.optJSONArray("rosterRows")
                                        if (savedRosterRows != null) {
                                                // Used only when no roster question text is known.
                                                // The first saved row then fixes the column count,
                                                // and each column gets a placeholder label.
                                                if (rosterQuestions.isEmpty()) {
                                                        val sampleRow = savedRosterRows.opt(0)
                                                        rosterQuestions = when (sampleRow) {
                                                                is JSONArray -> List(sampleRow.length()) { idx -> "Pertanyaan roster ${idx + 1}" }
                                                                is JSONObject -> {
                                                                        // The count comes from the highest numeric key plus
                                                                        // one, or from the number of keys when none is
                                                                        // numeric. Keys "0" and "2" give 3 questions, while
                                                                        // keys "x" and "y" give 2.
                                                                        val keys = sampleRow.keys()
                                                                        var maxIndex = -1
                                                                        var count = 0
                                                                        while (keys.hasNext()) {
                                                                                val key = keys.next()
                                                                                key.toIntOrNull()?.let { maxIndex = maxOf(maxIndex, it) }
                                                                                count++
                                                                        }
                                                                        val totalQuestions = if (maxIndex >= 0) {
                                                                                maxIndex + 1
                                                                        } else {
                                                                                count
                                                                        }
                                                                        List(totalQuestions) { idx -> "Pertanyaan roster ${idx + 1}" }
                                                                }
                                                                else -> rosterQuestions
                                                        }
                                                }

                                                // Each saved row may be an array of cells or an
                                                // object keyed by column. Other values are skipped,
                                                // and so are empty rows.
                                                for (rowIndex in 0 until savedRosterRows.length()) {
                                                        when (val rawRow = savedRosterRows.opt(rowIndex)) {
                                                                is JSONArray -> {
                                                                        val rowAnswers = mutableListOf<String>()
                                                                        for (cellIndex in 0 until rawRow.length()) {
                                                                                rowAnswers += when (val cell = rawRow.opt(cellIndex)) {
                                                                                        is JSONObject -> cell.optString("jawaban", "")
                                                                                        is String -> cell
                                                                                        else -> cell?.toString().orEmpty()
                                                                                }
                                                                        }
                                                                        // An array cell may be a {"jawaban"} object, a
                                                                        // string or another value. Other values are turned
                                                                        // into text, and null becomes "".
                                                                        if (rowAnswers.isNotEmpty()) rosterRows += rowAnswers
                                                                }
                                                                is JSONObject -> {
                                                                        val rowAnswers = mutableListOf<String>()
                                                                        val entries = buildList {
                                                                                val iterator = rawRow.keys()
                                                                                while (iterator.hasNext()) {
                                                                                        val key = iterator.next()
                                                                                        add(key.toIntOrNull() to rawRow.optString(key, ""))
                                                                                }
                                                                        }
                                                                        // Numeric keys sort by number, and keys that are not
                                                                        // numbers go last, sorted by value.
                                                                        // {"1":"b","0":"a","z":"c"} becomes [a, b, c].
                                                                        entries
                                                                                .sortedWith(compareBy({ it.first ?: Int.MAX_VALUE }, { it.second }))
                                                                                .forEach { rowAnswers += it.second }
                                                                        if (rowAnswers.isNotEmpty()) rosterRows += rowAnswers
                                                                }
                                                        }
                                                }
                                        }
                                }
                                is String -> answers[index] = item
                        }
                }
                // A saved row shorter than the roster questions gets blank cells, so each field
                // has a cell to write into.
                rosterRows.forEach { row -> while (row.size < rosterQuestions.size) row += "" }

                // When nothing was restored, a roster that is on still starts with one blank row,
                // the same as in renderQuestions.
                if (rosterEnabled && rosterQuestions.isNotEmpty() && rosterRows.isEmpty()) {
                        rosterRows += MutableList(rosterQuestions.size) { "" }
                }
        }

        /**
         * Posts a runnable that redraws the timer text and reposts itself every 1000 ms, taking
         * its value from calculateDurasiMs each time.
         */
        private fun startTimer() {
                timerView.post(
                        object : Runnable {
                                override fun run() {
                                        val durationMs = calculateDurasiMs()
                                        // 3725000 ms is 3725 s, which gives hr 1, min 2 and sec 5,
                                        // shown as "01:02:05". Hours are not wrapped, so 100 hours
                                        // shows as "100:00:00".
                                        val sec = (durationMs / 1000) % 60
                                        val min = (durationMs / 1000 / 60) % 60
                                        val hr = (durationMs / 1000) / 3600
                                        timerView.text = String.format("%02d:%02d:%02d", hr, min, sec)
                                        timerView.postDelayed(this, 1000)
                                }
                        }
                )
        }

        /**
         * Prefers wall-clock time since the parsed start time, but never reports less than
         * savedDurasiDetik. Without a readable start it uses the saved duration, then the elapsed
         * clock, then 0.
         */
        private fun calculateDurasiMs(): Long {
                val fromStart = parseDateToEpochMillis(startTimeText)?.let { startEpoch ->
                        val now = System.currentTimeMillis()
                        val diff = now - startEpoch
                        // A start at 10:00:00 with now at 10:05:30 gives 330000 ms. If 400 s were
                        // already saved, 400000 is returned instead. A start set in the future
                        // also returns the saved value.
                        if (diff < 0 || diff < savedDurasiDetik * 1000) {
                                savedDurasiDetik * 1000
                        } else {
                                diff
                        }
                }

                // The saved duration wins over the elapsed clock here, so without a parsable start
                // the display stays at the saved value.
                return fromStart ?: when {
                        savedDurasiDetik > 0L -> savedDurasiDetik * 1000
                        startElapsed > 0L -> SystemClock.elapsedRealtime() - startElapsed
                        else -> 0L
                }
        }

        /**
         * Handles only the location request made by requestLocationPermissions. The Start button
         * is enabled or disabled to match the answer.
         */
        override fun onRequestPermissionsResult(
                requestCode: Int,
                permissions: Array<out String>,
                grantResults: IntArray
        ) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                if (requestCode == LOCATION_PERM_REQUEST) {
                        // Either grant is enough, which matches hasLocationPermission.
                        val granted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
                        if (!granted) {
                                Toast.makeText(
                                        this,
                                        "Perizinan lokasi diperlukan untuk pelacakan. Beberapa fitur akan dinonaktifkan.",
                                        Toast.LENGTH_LONG
                                ).show()
                                // Disable start button to prevent starting without permissions
                                if (::buttonStart.isInitialized) buttonStart.isEnabled = false
                        } else {
                                if (::buttonStart.isInitialized) buttonStart.isEnabled = true
                        }
                }
        }

        private suspend fun confirmStopInterview() {
                finishInterview()
        }

        private suspend fun startTrackingSession() {
                // The session is saved and its id persisted before the tracking service starts.
                sessionId = viewModel.startSession(userId, respondentName, surveyCode, surveyName, startTimeText)
                persistActiveSessionId(sessionId)

                startTrackingService()
        }

        /**
         * Finishing happens only through this dialog. "Batal" just closes it, and the positive
         * button runs finishInterview in the lifecycle scope.
         */
        private fun showStopConfirmation() {
                AlertDialog.Builder(this)
                        .setTitle("Konfirmasi")
                        .setMessage("Apakah Anda yakin ingin menghentikan wawancara dan mengirim data?")
                        .setNegativeButton("Batal", null)
                        .setPositiveButton("Ya, kirim") { _, _ ->
                                lifecycleScope.launch { finishInterview() }
                        }
                        .show()
        }

        /**
         * Creates one object per question, holding the prompt, the answer and any replaced photo
         * URL. Roster rows are attached only to the first question's object, and loadSavedAnswers
         * accepts them on any item.
         */
        private fun buildJawabanArray(): JSONArray {
                val arr = JSONArray()
                questions.forEachIndexed { index, q ->
                        val obj = JSONObject()
                        obj.put("pertanyaan", q.questionPrompt())
                        obj.put("jawaban", answers.getOrElse(index) { "" })
                        // The old URL is present only when setPhotoAnswer replaced an http answer
                        // at this index.
                        replacedPhotoUrls[index]?.let { obj.put("foto_url_lama", it) }

                        // A roster that is on and has questions always sends at least one row,
                        // adding a blank one when none exists.
                        if (rosterEnabled && index == 0) {
                                if (rosterRows.isEmpty() && rosterQuestions.isNotEmpty()) {
                                        rosterRows += MutableList(rosterQuestions.size) { "" }
                                }
                                if (rosterRows.isNotEmpty()) {
                                        obj.put("rosterRows", buildRosterRowsJson())
                                }
                        }
                        arr.put(obj)
                }
                return arr
        }

        private fun saveProgress() {
                if (sessionId <= 0) return
                // Skip when the questions list has not been initialized yet
                if (!::questions.isInitialized) return
                val durasiMs = calculateDurasiMs()
                val durasiDetik = durasiMs / 1000
                savedDurasiDetik = durasiDetik

                val jawabanArray = buildJawabanArray()
                val jawabanJson = jawabanArray.toString()

                viewModel.saveProgress(sessionId, userId, respondentName, surveyCode, surveyName, startTimeText, durasiDetik, jawabanJson)
        }

        /**
         * Does nothing before a session id exists or before questions is assigned. Otherwise it
         * sends the current duration and answers through the suspending ViewModel save.
         */
        private suspend fun saveProgressNow() {
                if (sessionId <= 0) return
                if (!::questions.isInitialized) return

                val durasiMs = calculateDurasiMs()
                val durasiDetik = durasiMs / 1000
                // The saved value is updated so the timer and later saves never drop below it.
                savedDurasiDetik = durasiDetik

                val jawabanArray = buildJawabanArray()
                val jawabanJson = jawabanArray.toString()

                viewModel.saveProgressNow(sessionId, userId, respondentName, surveyCode, surveyName, startTimeText, durasiDetik, jawabanJson)
        }

        /**
         * Validates the answers and stops at the first invalid one. Otherwise it saves the final
         * result, stops monitoring and the tracking service, clears the persisted id, submits the
         * session and returns to the dashboard.
         */
        private suspend fun finishInterview() {
                // Set before validation, so a pause triggered by the dialog or the toast does not
                // save progress over the final state.
                isCompletingInterview = true
                val firstInvalidIndex = questions.indices.firstOrNull { index ->
                        val inputSpec = questions[index].parseQuestionInputSpec()
                        val current = answers.getOrElse(index) { "" }
                        when {
                                inputSpec.mandatory && current.isBlank() -> true
                                inputSpec.integer -> {
                                        val digits = inputSpec.integerDigits
                                        // With integerDigits 4, "0123" passes, while "123" and
                                        // "12345" fail. Without a digit count, any run of one or
                                        // more digits passes.
                                        if (digits != null) !current.matches(Regex("\\d{$digits}"))
                                        else !current.matches(Regex("\\d+"))
                                }
                                // A blank decimal answer fails even when the question is not
                                // mandatory.
                                inputSpec.decimal -> current.isBlank() || current.toDoubleOrNull() == null
                                else -> false
                        }
                }
                if (firstInvalidIndex != null) {
                        isCompletingInterview = false
                        // The answer view is found by the 2i+1 position that renderQuestions sets
                        // up.
                        val answerView = questionsContainer.getChildAt(firstInvalidIndex * 2 + 1)
                        val inputSpec = questions[firstInvalidIndex].parseQuestionInputSpec()
                        // The first matching reason gives the message. The mandatory check comes
                        // first, then an exact digit count, then the integer format, and
                        // everything else is reported as a decimal error.
                        val error = when {
                                inputSpec.mandatory && answers.getOrElse(firstInvalidIndex) { "" }.isBlank() ->
                                        "Pertanyaan wajib diisi"
                                inputSpec.integerDigits != null ->
                                        "Isi angka dengan tepat ${inputSpec.integerDigits} digit"
                                inputSpec.integer ->
                                        "Isi angka bulat yang valid"
                                else ->
                                        "Isi angka desimal yang valid"
                        }
                        // Text fields show the error inline and take focus. Radio and photo
                        // answers put the error on the question label instead.
                        if (answerView is EditText) {
                                answerView.error = error
                                answerView.requestFocus()
                        } else {
                                (questionsContainer.getChildAt(firstInvalidIndex * 2) as? TextView)?.error = error
                                questionsContainer.getChildAt(firstInvalidIndex * 2)?.requestFocus()
                        }
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                        return
                }
                // The duration and the end time are taken only after validation passes.
                val durasiMs = calculateDurasiMs()
                val durasiDetik = durasiMs / 1000
                savedDurasiDetik = durasiDetik
                val jawabanArray = buildJawabanArray()
                val isoEnd = isoFormatter.format(Date())
                val jawabanJson = jawabanArray.toString()

                // Passes sessionId even when it is not positive. The monitoring stop and the
                // submission below run only for a positive id.
                viewModel.saveInterview(userId, respondentName, surveyCode, surveyName, startTimeText, isoEnd, durasiDetik, jawabanJson, sessionId)

                // A failed stopMonitoring is logged, and finishing continues anyway.
                if (sessionId > 0) {
                        val repository = AppModule.provideRepository(this)
                        repository.stopMonitoring(userId).onFailure {
                                Log.w("InterviewActivity", "stopMonitoring failed: ${it.message}")
                        }
                }
                // The persisted id is cleared before the service stops, so the next plain launch
                // of this screen starts fresh.
                clearPersistedActiveSessionId()
                stopService(trackingServiceIntent())
                // Submission comes after the final save, so the session being submitted already
                // holds the final answers.
                if (sessionId > 0) viewModel.submitInterview(sessionId)

                // Redirect to dashboard after stopping/submitting
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
        }

        /**
         * During an interview, back goes to the dashboard without finishing. onPause and onStop
         * then save the progress.
         */
        override fun onBackPressed() {
                // If the questions section is visible (i.e. interview already started/in-progress),
                // navigate the user back to the dashboard
                if (::questionsSection.isInitialized && questionsSection.visibility == View.VISIBLE) {
                        startActivity(Intent(this, DashboardActivity::class.java))
                        finish()
                        return
                }
                super.onBackPressed()
        }

        /**
         * Unless finishInterview is running, this blocks in runBlocking until saveProgressNow
         * returns. Errors are only logged.
         */
        override fun onPause() {
                super.onPause()
                if (!isCompletingInterview) {
                        // Save progress synchronously
                        try { runBlocking { saveProgressNow() } } catch (e: Exception) { Log.e("InterviewActivity", "Failed to save progress on pause", e) }
                }
        }

        /**
         * Saves again on stop with the same guard, which covers time that passed between pause and
         * stop.
         */
        override fun onStop() {
                super.onStop()
                if (!isCompletingInterview) {
                        try { runBlocking { saveProgressNow() } } catch (e: Exception) { Log.e("InterviewActivity", "Failed to save progress on stop", e) }
                }
        }

        /**
         * Saves the values that onCreate restores on recreation. startTimeText is written only
         * once it has been assigned.
         */
        override fun onSaveInstanceState(outState: Bundle) {
                super.onSaveInstanceState(outState)
                outState.putLong(KEY_SESSION_ID, sessionId)
                outState.putString(KEY_RESPONDENT_NAME, respondentName)
                if (::startTimeText.isInitialized) outState.putString(KEY_START_TIME_TEXT, startTimeText)
                outState.putLong(KEY_SAVED_DURASI_DETIK, savedDurasiDetik)
                outState.putBoolean(KEY_ROSTER_ENABLED, rosterEnabled)
                outState.putStringArrayList(KEY_ROSTER_QUESTIONS, ArrayList(rosterQuestions))
        }

        /**
         * Bundle keys shared by onSaveInstanceState and onCreate, plus the request code that links
         * the location dialog to its result.
         */
        private companion object {
                const val KEY_SESSION_ID = "KEY_SESSION_ID"
                const val KEY_RESPONDENT_NAME = "KEY_RESPONDENT_NAME"
                const val KEY_START_TIME_TEXT = "KEY_START_TIME_TEXT"
                const val KEY_SAVED_DURASI_DETIK = "KEY_SAVED_DURASI_DETIK"
                const val KEY_ROSTER_ENABLED = "KEY_ROSTER_ENABLED"
                const val KEY_ROSTER_QUESTIONS = "KEY_ROSTER_QUESTIONS"
                const val LOCATION_PERM_REQUEST = 1001
        }
}
