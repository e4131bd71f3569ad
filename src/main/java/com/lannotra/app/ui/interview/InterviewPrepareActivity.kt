/*
 * Takes a respondent name for a survey passed in by intent, asks for the location and notification
 * permissions, then saves a new tracking session, starts the location service and opens the
 * interview screen. The prompts run one at a time: startInterviewIfPermissionsGranted requests the
 * first missing group and returns, and onRequestPermissionsResult asks for the next missing group.
 * Once a prompt leaves nothing missing, the user must tap start again, which passes every check
 * and reaches startTrackingAndOpenInterview. The survey extras pass unchanged from the incoming
 * intent to the InterviewActivity intent.
 */
package com.lannotra.app.ui.interview

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.textfield.TextInputEditText
import com.lannotra.app.R
import com.lannotra.app.LannotraApp
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.di.AppModule
import com.lannotra.app.di.ViewModelFactory
import com.lannotra.app.service.LocationTrackingService

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.json.JSONArray

class InterviewPrepareActivity : AppCompatActivity() {
    /**
     * These codes let onRequestPermissionsResult tell which prompt answered and which one to ask
     * next.
     */
    private val REQUEST_PERMISSIONS_FOREGROUND = 1101
    private val REQUEST_PERMISSIONS_BACKGROUND = 1102
    private val REQUEST_PERMISSIONS_NOTIFICATION = 1103

    // izin foreground dasar untuk lokasi
    private val foregroundPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(AppModule.provideRepository(this), AppModule.providePreferences(this)))
            .get(InterviewPrepareViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interview_prepare)

        // ambil payload dari intent
        val surveyName = intent.getStringExtra("surveyName") ?: ""
        val surveyCode = intent.getStringExtra("surveyCode") ?: ""
        // Must hold JSON array text, because startTrackingAndOpenInterview parses it to size the
        // answer list.
        val questionsJson = intent.getStringExtra("questionsJson") ?: ""
        val roster = intent.getStringExtra("roster") ?: ""
        val pertanyaanRosterJson = intent.getStringExtra("pertanyaanRosterJson") ?: ""

        // ui bindings
        val tvSurveyName = findViewById<TextView>(R.id.textSurveyName)
        val inputRespondent = findViewById<TextInputEditText>(R.id.inputRespondent)
        val btnStart = findViewById<Button>(R.id.buttonStartInterview)

        tvSurveyName.text = surveyName

        btnStart.setOnClickListener {
            // Trimming makes a name of only spaces count as empty, so it is rejected with the
            // toast.
            val respondentName = inputRespondent.text.toString().trim()
            if (respondentName.isEmpty()) {
                Toast.makeText(this, "Masukkan nama responden", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // mulai alur izin lalu masuk ke interview
            startInterviewIfPermissionsGranted(
                surveyName,
                surveyCode,
                questionsJson,
                respondentName,
                roster,
                pertanyaanRosterJson
            )
        }
    }

    /**
     * Checks run in a fixed order: fine and coarse location, then background location on Android
     * 10+, then notifications on Android 13+. Each tap requests only the first missing group. With
     * everything granted it goes straight to creating the session.
     */
    private fun startInterviewIfPermissionsGranted(
        surveyName: String,
        surveyCode: String,
        questionsJson: String,
        respondentName: String,
        roster: String,
        pertanyaanRosterJson: String
    ) {
        if (!hasForegroundPermissions()) {
            ActivityCompat.requestPermissions(this, foregroundPermissions, REQUEST_PERMISSIONS_FOREGROUND)
            return
        }

        if (!hasBackgroundLocationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), REQUEST_PERMISSIONS_BACKGROUND)
            return
        }

        if (!hasNotificationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_PERMISSIONS_NOTIFICATION)
            return
        }

        startTrackingAndOpenInterview(surveyName, surveyCode, questionsJson, respondentName, roster, pertanyaanRosterJson)
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    private fun hasForegroundPermissions(): Boolean {
        return foregroundPermissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Below Android 10 there is no separate background location permission, so this reports true
     * there.
     */
    private fun hasBackgroundLocationPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    /**
     * POST_NOTIFICATIONS exists only from Android 13, so older versions report true.
     */
    private fun hasNotificationPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    /**
     * Any denied entry stops the chain with a toast. After a foreground grant it asks for
     * background location, then notifications, and after a background grant it asks for
     * notifications. When nothing is left it only shows a toast. Example on Android 13 with
     * nothing granted: tap, then foreground, background and notification prompts, then a toast,
     * and a second tap starts the interview.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            Toast.makeText(this, "Semua izin lokasi dan notifikasi diperlukan untuk memulai wawancara", Toast.LENGTH_LONG).show()
            return
        }

        // lanjut request berikutnya atau minta pengguna menekan mulai lagi
        if (requestCode == REQUEST_PERMISSIONS_FOREGROUND) {
            if (!hasBackgroundLocationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), REQUEST_PERMISSIONS_BACKGROUND)
                return
            }
            if (!hasNotificationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_PERMISSIONS_NOTIFICATION)
                return
            }
        } else if (requestCode == REQUEST_PERMISSIONS_BACKGROUND) {
            if (!hasNotificationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_PERMISSIONS_NOTIFICATION)
                return
            }
        }

        Toast.makeText(this, "Izin lokasi diberikan. Silakan tekan mulai lagi jika diperlukan.", Toast.LENGTH_SHORT).show()
    }

    private fun startTrackingAndOpenInterview(
        surveyName: String,
        surveyCode: String,
        questionsJson: String,
        respondentName: String,
        roster: String,
        pertanyaanRosterJson: String
    ) {
        // Disabled until this screen finishes, so a second tap cannot save a second session.
        findViewById<Button>(R.id.buttonStartInterview).isEnabled = false
        // buat record tracking dan mulai service
        lifecycleScope.launch {
            // lifecycleScope cancels this work if the activity is destroyed first, and each
            // suspend call finishes before the next step runs.
            val repo = AppModule.provideRepository(this@InterviewPrepareActivity)
            val prefs = LannotraApp.instance.preferences
            // first() reads the current session value once and stops collecting.
            val sessionData = prefs.sessionData.first()
            val userId = sessionData.userId

            // siapkan predefined jawaban kosong (array of empty strings)
            val jsonArray = JSONArray(questionsJson)
            val jawabanArray = JSONArray()
            for (i in 0 until jsonArray.length()) {
                jawabanArray.put("")
            }
            val jawabanStr = jawabanArray.toString()

            // Writes the start time in ISO-8601 with milliseconds. The literal 'Z' is right only
            // because the next line sets the zone to UTC, e.g. 14:05:07.123 at UTC+7 becomes
            // T07:05:07.123Z. Locale.US keeps the digits ASCII.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val mulai = sdf.format(Date())

            // Arguments are positional, so their order must match the entity constructor. The
            // session starts with "[]", the blank answers, zero numbers, two false flags and
            // status "BELUM_TERKIRIM".
            val session = TrackingSessionEntity(
                0L,
                userId,
                respondentName,
                surveyCode,
                surveyName,
                mulai,
                "",
                0L,
                "[]",
                jawabanStr,
                0.0,
                0.0,
                0.0,
                0.0,
                false,
                false,
                "BELUM_TERKIRIM"
            )

            // The service and InterviewActivity receive the id returned here, not the 0L inside
            // session.
            val sessionId = repo.saveTrackingSession(session)

            // start monitoring baru
            val monitoringResult = repo.startMonitoring(session)
            // A failure is only logged, so the service still starts and the interview still opens.
            // startMonitoring gets the entity object as built, whose first argument is 0L.
            monitoringResult.onFailure { err ->
                Log.w("InterviewPrepare", "startMonitoring failed: ${err.message}")
            }

            // startForeground service dengan id session
            val serviceIntent = Intent(this@InterviewPrepareActivity, LocationTrackingService::class.java).apply {
                putExtra("sessionId", sessionId)
            }
            // From Android 8 the service is started as a foreground service, which must then call
            // startForeground promptly. Older versions use a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this@InterviewPrepareActivity, serviceIntent)
            } else {
                startService(serviceIntent)
            }

            // buka InterviewActivity dan bawa payload
            val intent = Intent(this@InterviewPrepareActivity, InterviewActivity::class.java).apply {
                putExtra("surveyName", surveyName)
                putExtra("surveyCode", surveyCode)
                putExtra("questionsJson", questionsJson)
                putExtra("roster", roster)
                putExtra("pertanyaanRosterJson", pertanyaanRosterJson)
                putExtra("respondentName", respondentName)
                putExtra("sessionId", sessionId)
                // CLEAR_TOP removes any activities above an existing InterviewActivity in the
                // task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            startActivity(intent)
            // Finishing removes this screen, so back from the interview does not return here, and
            // the disabled button stays disabled.
            finish()
        }
    }
}
