/*
 * Drives the dashboard, survey-sheet sync, settings screen, More screen and boot-scheduled
 * background sync under Robolectric, against a MockWebServer. setUp resets the app, logs in and
 * starts a server whose handler records every pendataan.php form into sent. It counts survey-sheet
 * fetches in sheetHits and answers them from surveyCsv and surveyCode, which a test may change
 * before its next sync. The More-sheet path always gets the same two-link CSV, and any other path
 * gets a 404. Tests seed sessions through session and insert, drive the activities, and poll with
 * TestSupport.waitFor until asynchronous loading or syncing has settled before asserting.
 */
package com.lannotra.app.ui.dashboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.lannotra.app.LannotraApp
import com.lannotra.app.R
import com.lannotra.app.TestSupport
import com.lannotra.app.TestSupport.form
import com.lannotra.app.data.local.SurveyEntity
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.receiver.BootReceiver
import com.lannotra.app.service.SyncWorker
import com.lannotra.app.ui.settings.MoreActivity
import com.lannotra.app.ui.settings.SettingsActivity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** Dashboard, survey sync, settings, More and background sync. */
@RunWith(RobolectricTestRunner::class)
class DashboardFlowTest {
    /**
     * Started in setUp and shut down in tearDown, so each test gets its own server and port.
     */
    private lateinit var server: MockWebServer
    /** Form fields of every pendataan.php call, in order. */
    private val sent = CopyOnWriteArrayList<Map<String, String>>()
    /**
     * Counts survey-sheet requests, so the failed-fetch case can tell that its second sync has
     * really reached the server even though its toast text repeats.
     */
    private val sheetHits = AtomicInteger()
    /**
     * Header plus three survey rows. The question column comes in two shapes: a pipe-separated
     * list, and a JSON array quoted with CSV-doubled quotes. The row whose last column is 0 must
     * not end up among the active surveys, so only two codes are expected after a sync.
     */
    private var surveyCsv = """
        Nama Survei,Kode Survei,Pertanyaan,Roster,Pertanyaan Roster,Status
        Survei Rumah Tangga,RT01,Nama kepala keluarga*|Alamat,,,1
        Survei Usaha Mikro,UM01,"[""Nama pemilik usaha*""]",,,1
        Survei Harga Pasar 2023,HP23,Nama pasar*,,,0
    """.trimIndent()
    /**
     * HTTP status for the survey-sheet reply; a test sets 500 to make the fetch fail.
     */
    private var surveyCode = 200
    /**
     * A getter, so each use reads the database of the app instance current after resetApp.
     */
    private val db get() = LannotraApp.instance.database

    @Before
    fun setUp() {
        // Reset comes before logIn so the logged-in officer is written into the fresh state.
        TestSupport.resetApp()
        TestSupport.logIn()
        // The handler runs on the server's own thread, which is why sent and sheetHits are
        // thread-safe collections.
        server = TestSupport.startServer { request ->
            val path = request.path.orEmpty()
            when {
                path == "/pendataan.php" -> {
                    sent += request.form()
                    // The session_id is 300 plus the count after this call is recorded, so the
                    // first upload gets 301 and the second 302.
                    TestSupport.reply("""{"success":true,"message":"Tersimpan","session_id":${300 + sent.size}}""")
                }
                // Matched with startsWith so any query string after the gviz path still hits this
                // branch.
                path.startsWith("/spreadsheets/d/YOUR_SURVEY_SHEET_ID/gviz/tq") -> {
                    sheetHits.incrementAndGet()
                    TestSupport.reply(surveyCsv, surveyCode)
                }
                path.startsWith("/spreadsheets/d/YOUR_SHEET_ID/gviz/tq") ->
                    TestSupport.reply("label,link\nWebsite BPS,https://www.bps.go.id\nPrakiraan Cuaca BMKG,https://www.bmkg.go.id")
                else -> TestSupport.reply("{}", 404)
            }
        }
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * A finished session ends 20 minutes after its 09:00 start and has a duration of 1200 s. An
     * unfinished one starts on a different day, with an empty end time and zero duration. Both
     * carry one track point and one answer.
     */
    private fun session(name: String, status: String, finished: Boolean = true) = TrackingSessionEntity(
        userId = "7", namaResponden = name, kodeSurvei = "RT01", namaSurvei = "Survei Rumah Tangga",
        waktuMulai = "2025-03-0${if (finished) 1 else 2} 09:00:00",
        waktuSelesai = if (finished) "2025-03-01 09:20:00" else "", durasiDetik = if (finished) 1200 else 0,
        trackingJson = """[{"lat":-6.2,"lng":106.8}]""",
        jawabanJson = """[{"pertanyaan":"Alamat","jawaban":"Jl. Melati 1"}]""",
        rootDetected = false, mockGpsDetected = false, statusKirim = status
    )

    /**
     * Returns the new row ids in argument order, so callers can destructure them.
     */
    private fun insert(vararg sessions: TrackingSessionEntity) =
        runBlocking { sessions.map { db.sessionDao().insert(it) } }

    /**
     * The !! fails the test outright if the row has vanished.
     */
    private fun status(id: Long) = runBlocking { db.sessionDao().getById(id)!!.statusKirim }

    /**
     * Collected into a set so the comparison ignores the DAO's ordering.
     */
    private fun activeSurveys() = runBlocking { db.surveyDao().getActive().map { it.kodeSurvei }.toSet() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Going offline only marks the default network inactive. Going online also attaches
     * capabilities to the active network, because an active network alone does not satisfy the
     * checks below.
     */
    private fun setOnline(online: Boolean) {
        val cm = TestSupport.context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setDefaultNetworkActive(online)
        if (!online) return
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // WorkManager's CONNECTED constraint also wants a validated network
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities are bound to whichever network is active at this moment.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun dashboardShowsOfficerAndCounts() {
        // Pending counts the unfinished interviews (getPendingSessions), sent the TERKIRIM ones
        insert(
            session("Ibu Sari", "BELUM_TERKIRIM"), session("Pak Joko", "BELUM_TERKIRIM", finished = false),
            session("Bu Ani", "BELUM_TERKIRIM", finished = false),
            session("Bu Rina", "TERKIRIM"), session("Pak Dedi", "TERKIRIM"), session("Bu Wati", "TERKIRIM")
        )
        // setup() runs the activity through create, start and resume, which starts its data
        // loading.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The counts load asynchronously; once the sent count reads 3, the pending count has been
        // filled in too.
        TestSupport.waitFor { dashboard.text(R.id.textSentCount) == "3" }
        assertEquals("Petugas: Budi Santoso", dashboard.text(R.id.textName))
        assertEquals("2", dashboard.text(R.id.textPendingCount))
    }

    @Test
    fun syncStoresSurveysSendsFinishedSessionsAndFillsMore() {
        setOnline(true)
        // The two ids come back in insertion order: finished first, unfinished second.
        val (finishedId, ongoingId) = insert(
            session("Ibu Sari", "BELUM_TERKIRIM"), session("Pak Joko", "BELUM_TERKIRIM", finished = false)
        )
        // Seeds an old survey that a successful sync must replace.
        runBlocking { db.syncSurveyList(listOf(SurveyEntity("OLD1", "Survei Lama", "[]"))) }
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // Waiting for the pending count shows the screen has loaded before sync is tapped.
        TestSupport.waitFor { dashboard.text(R.id.textPendingCount) == "1" }

        dashboard.findViewById<Button>(R.id.buttonSync).performClick()
        TestSupport.waitFor {
            // The toast carries the two active survey codes and the one finished session that was
            // sent.
            ShadowToast.getTextOfLatestToast() == "Sinkron selesai: 2 survei aktif tersedia, 1 pendataan terkirim"
        }
        // Only the finished session went out, as a new session (no action)
        assertEquals(1, sent.size)
        assertEquals("Ibu Sari", sent[0]["nama_responden"])
        assertEquals("RT01", sent[0]["kode_survei"])
        assertEquals("2025-03-01 09:20:00", sent[0]["waktu_selesai"])
        // No action field marks an upload as a new session rather than an update.
        assertNull(sent[0]["action"])
        assertEquals("TERKIRIM", status(finishedId))
        assertEquals("BELUM_TERKIRIM", status(ongoingId))
        // The counts refresh after sync: one sent, and the unfinished one still pending.
        TestSupport.waitFor { dashboard.text(R.id.textSentCount) == "1" }
        assertEquals("1", dashboard.text(R.id.textPendingCount))
        // The fetched active surveys replace the list; the inactive one is kept out
        assertEquals(setOf("RT01", "UM01"), activeSurveys())

        // More, opened from the dashboard, shows the fetched buttons; a tap opens the link
        dashboard.findViewById<Button>(R.id.buttonMore).performClick()
        // The intent the dashboard started is replayed into a real MoreActivity.
        val more = Robolectric.buildActivity(MoreActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        val container = more.findViewById<LinearLayout>(R.id.moreButtonsContainer)
        // One button per link row of the More sheet, added after its asynchronous fetch.
        TestSupport.waitFor { container.childCount == 2 }
        val buttons = (0 until container.childCount).map { container.getChildAt(it) as Button }
        assertEquals(listOf("Website BPS", "Prakiraan Cuaca BMKG"), buttons.map { it.text.toString() })
        // Tapping the second button must open its own link in an ACTION_VIEW intent.
        buttons[1].performClick()
        val view = shadowOf(more).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://www.bmkg.go.id"), view.data)
    }

    @Test
    fun emptySheetOrFailedFetchKeepsStoredSurveys() {
        setOnline(true)
        runBlocking { db.syncSurveyList(listOf(SurveyEntity("OLD1", "Survei Lama", "[]"))) }
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val buttonSync = dashboard.findViewById<Button>(R.id.buttonSync)

        // A header-only CSV: the fetch succeeds but carries no survey rows.
        surveyCsv = "Nama Survei,Kode Survei,Pertanyaan,Roster,Pertanyaan Roster,Status\n"
        buttonSync.performClick()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Sinkron selesai, tidak ada data baru" }
        // With nothing fetched, the stored list is left as it was.
        assertEquals(setOf("OLD1"), activeSurveys())

        // A failed fetch gives the same result, and its toast is shown again
        surveyCode = 500
        buttonSync.performClick()
        // The toast text matches the first run, so this wait instead requires the second sheet
        // request, the button enabled again and a second toast.
        TestSupport.waitFor { sheetHits.get() == 2 && buttonSync.isEnabled && ShadowToast.shownToastCount() == 2 }
        assertEquals("Sinkron selesai, tidak ada data baru", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("OLD1"), activeSurveys())
        // No sessions were seeded, so neither sync posts anything.
        assertTrue(sent.isEmpty())
    }

    @Test
    fun settingsShowsOfficerVersionsDeviceGpsAndInternet() {
        // A fixed manufacturer and model, so the device line must be exactly these two joined by
        // one space.
        ShadowBuild.setManufacturer("Samsung")
        ShadowBuild.setModel("SM-A155F")
        val location = TestSupport.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        setOnline(true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        TestSupport.waitFor { settings.text(R.id.textSettingName) == "Budi Santoso" }
        // The app version string is shown as is.
        assertEquals("4.0", settings.text(R.id.textSettingAppVersion))
        assertEquals("Android ${Build.VERSION.RELEASE}", settings.text(R.id.textSettingAndroidVersion))
        assertEquals("Samsung SM-A155F", settings.text(R.id.textSettingDeviceModel))
        assertEquals("Aktif", settings.text(R.id.textSettingGpsStatus))
        assertEquals("Tersedia", settings.text(R.id.textSettingInternetStatus))

        // GPS and the network are switched off and a fresh activity is built. It is asserted
        // without waiting, so these two labels are set during setup.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        setOnline(false)
        val offline = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("Mati", offline.text(R.id.textSettingGpsStatus))
        assertEquals("Tidak tersedia", offline.text(R.id.textSettingInternetStatus))
    }

    @Test
    fun moreWithoutSavedButtonsShowsHint() {
        // No sync ran in this test, so there are no saved buttons and the container holds a single
        // hint TextView.
        val more = Robolectric.buildActivity(MoreActivity::class.java).setup().get()
        val container = more.findViewById<LinearLayout>(R.id.moreButtonsContainer)
        TestSupport.waitFor { container.childCount == 1 }
        assertEquals(
            "Tidak ada menu tambahan. Tekan Sinkronisasi Survey untuk memuat.",
            (container.getChildAt(0) as TextView).text.toString()
        )
    }

    @Test
    fun bootSchedulesPeriodicSyncThatSendsPendingSessions() {
        setOnline(true)
        // Destructures the single inserted row id.
        val (id) = insert(session("Ibu Sari", "BELUM_TERKIRIM"))
        val context = TestSupport.context
        // Runs the androidx startup provider under the app's authority, so WorkManager initializes
        // the way it does in the app.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.lannotra.app.androidx-startup")

        // A second boot keeps the one scheduled sync
        repeat(2) { BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED)) }
        // single() asserts exactly one work item tagged with the worker's class name, so the
        // repeated boot did not enqueue a second one.
        val work = WorkManager.getInstance(context).getWorkInfosByTag(SyncWorker::class.java.name).get().single()
        // The WorkSpec is read straight from WorkManager's own database, on the IO dispatcher, to
        // see its interval.
        val spec = runBlocking(Dispatchers.IO) {
            WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!
        }
        // 15 minutes is 900 000 ms, which is also WorkManager's minimum periodic interval.
        assertEquals(TimeUnit.MINUTES.toMillis(15), spec.intervalDuration)

        // WorkManager runs it at once (the network constraint holds): the worker sends the session
        TestSupport.waitFor { sent.isNotEmpty() && status(id) == "TERKIRIM" }
        // single() also proves the worker sent the session exactly once.
        assertEquals("Ibu Sari", sent.single()["nama_responden"])
    }
}
