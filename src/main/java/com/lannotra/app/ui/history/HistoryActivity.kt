/*
 * Shows the stored tracking sessions that started on one calendar day. Each emission of the view
 * model's history flow replaces allHistory, and that emission and each date tap both run
 * filterHistoryForDate, which keeps only the sessions whose start time falls on the chosen local
 * day. The calendar view's own date holds the selected day between taps and reloads. Tapping a row
 * opens the interview screen if the session has no end time, and the detail screen otherwise. The
 * list is reloaded on every resume, and the sync and refresh buttons start work in the view model,
 * whose progress and messages come back through its flows.
 */
package com.lannotra.app.ui.history

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.R
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.di.AppModule
import com.lannotra.app.di.ViewModelFactory
import com.lannotra.app.ui.adapters.HistoryAdapter
import com.lannotra.app.ui.interview.InterviewActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HistoryActivity : AppCompatActivity() {
    private lateinit var adapter: HistoryAdapter
    private lateinit var viewModel: HistoryViewModel
    /**
     * Full, unfiltered copy of the latest history emission, cleared and refilled as a whole each
     * time, so filtering never touches what the flow delivered.
     */
    val allHistory: MutableList<TrackingSessionEntity> = mutableListOf()

    /**
     * Tries each pattern in order and returns the first successful parse, or null for a blank or
     * unreadable value.
     */
    private fun parseSessionDate(value: String): Date? {
        if (value.isBlank()) return null
        // Order matters because SimpleDateFormat.parse can stop before the end of the text: the
        // pattern with milliseconds comes before the one without, so a value ending in ".SSS'Z'"
        // is not read by the shorter UTC pattern. A value without milliseconds fails the first ISO
        // pattern at the missing '.', and the next pattern is tried.
        val patterns = listOf(
            "EEE MMM dd HH:mm:ss zzz yyyy",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
        )
        for (pattern in patterns) {
            try {
                val formatter = SimpleDateFormat(pattern, Locale.US)
                // The Z is a quoted literal, so the formatter does not read it as a zone; setting
                // UTC here keeps those times from being read in the device zone.
                if (pattern.endsWith("'Z'")) {
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                }
                val parsed = formatter.parse(value)
                if (parsed != null) return parsed
            } catch (_: Exception) {
                // Try next pattern.
            }
        }
        return null
    }

    /**
     * Compares year, month and day in the device's default time zone. A UTC time near midnight can
     * therefore land on a different local day than its text shows.
     */
    private fun isSameDay(date: Date, calendar: Calendar): Boolean {
        val sessionCal = Calendar.getInstance()
        sessionCal.time = date
        return sessionCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
            sessionCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
            sessionCal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
    }

    private fun formatSelectedDate(dateMillis: Long): String {
        val date = Date(dateMillis)
        val formatter = SimpleDateFormat("dd MMM yyyy", Locale("id", "ID"))
        return formatter.format(date)
    }

    fun filterHistoryForDate(dateMillis: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateMillis

        // Sessions whose start time matches no pattern are left out for every selected day.
        val filtered = allHistory.filter { session ->
            val date = parseSessionDate(session.waktuMulai)
            date != null && isSameDay(date, calendar)
        }

        val textEmpty = findViewById<TextView>(R.id.textEmptyHistory)
        textEmpty.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE

        // The adapter gets a new filtered list on each call; allHistory is never handed over
        // directly.
        adapter.submitList(filtered)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(
                AppModule.provideRepository(this),
                AppModule.providePreferences(this)
            )
        )[HistoryViewModel::class.java]

        // A blank end time marks a session still in progress, which is reopened for the interview
        // instead of shown as finished.
        adapter = HistoryAdapter { session ->
            if (session.waktuSelesai.isBlank()) {
                // Session dalam proses, bukan selesai - buka InterviewActivity
                val intent = Intent(this@HistoryActivity, InterviewActivity::class.java)
                intent.putExtra("sessionId", session.id)
                intent.putExtra("namaResponden", session.namaResponden)
                intent.putExtra("namaSurvei", session.namaSurvei)
                intent.putExtra("kodeSurvei", session.kodeSurvei)
                intent.putExtra("questionsJson", "")
                intent.putExtra("respondentName", session.namaResponden)
                startActivity(intent)
            } else {
                // Session sudah selesai - buka HistoryDetailActivity
                val intent = Intent(this@HistoryActivity, HistoryDetailActivity::class.java)
                intent.putExtra("sessionId", session.id)
                intent.putExtra("serverSessionId", session.serverSessionId)
                intent.putExtra("userId", session.userId)
                intent.putExtra("namaResponden", session.namaResponden)
                intent.putExtra("namaSurvei", session.namaSurvei)
                intent.putExtra("kodeSurvei", session.kodeSurvei)
                intent.putExtra("waktuMulai", session.waktuMulai)
                intent.putExtra("waktuSelesai", session.waktuSelesai)
                intent.putExtra("durasiDetik", session.durasiDetik)
                intent.putExtra("statusKirim", session.statusKirim)
                intent.putExtra("trackingJson", session.trackingJson)
                intent.putExtra("jawabanJson", session.jawabanJson)
                intent.putExtra("firstLat", session.firstLat)
                intent.putExtra("firstLng", session.firstLng)
                intent.putExtra("lastLat", session.lastLat)
                intent.putExtra("lastLng", session.lastLng)
                intent.putExtra("rootDetected", session.rootDetected)
                intent.putExtra("mockGpsDetected", session.mockGpsDetected)
                startActivity(intent)
            }
        }

        val calendarView = findViewById<CalendarView>(R.id.calendarHistory)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerHistory)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val buttonSyncAll = findViewById<Button>(R.id.buttonSyncAll)
        val buttonRefreshHistory = findViewById<Button>(R.id.buttonRefreshHistory)

        buttonSyncAll.setOnClickListener {
            // The button is disabled at once on the click; the isUpdating collector sets its state
            // and label again whenever the flag changes.
            buttonSyncAll.isEnabled = false
            viewModel.fullSyncAllData()
        }
        
        buttonRefreshHistory.setOnClickListener { viewModel.loadHistory() }

        lifecycleScope.launch {
            viewModel.isUpdating.collect { isUpdating ->
                buttonSyncAll.isEnabled = !isUpdating
                buttonSyncAll.text = if (isUpdating) "Syncing..." else "Sync Semua"
            }
        }

        lifecycleScope.launch {
            // Null messages are skipped, so only real messages produce a toast.
            viewModel.updateMessage.collect { message ->
                if (message != null) {
                    android.widget.Toast.makeText(
                        this@HistoryActivity, 
                        message, 
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            val selectedCal = Calendar.getInstance()
            // Builds local midnight of the picked day. The milliseconds are cleared separately
            // because this set call leaves them unchanged.
            selectedCal.set(year, month, dayOfMonth, 0, 0, 0)
            selectedCal.set(Calendar.MILLISECOND, 0)
            // A tap does not move the calendar's own date, so the picked day is kept there for
            // the reload below.
            calendarView.date = selectedCal.timeInMillis
            filterHistoryForDate(selectedCal.timeInMillis)
        }

        lifecycleScope.launch {
            // Reads the selected day back from the calendar, so a reload keeps showing the same
            // day. Before any tap, the calendar's date is the current date.
            viewModel.history.collectLatest { items ->
                allHistory.clear()
                allHistory.addAll(items)
                filterHistoryForDate(calendarView.date)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to this screen, so sessions changed in the interview or detail
        // screen show up here.
        viewModel.loadHistory()
    }
}
