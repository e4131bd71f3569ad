/*
 * Drives the interview screens end to end under Robolectric, against a MockWebServer that records
 * every request and answers with canned JSON. Each test starts from setUp, which resets the app,
 * logs in, starts the server and grants location permissions. It then builds activities or the
 * tracking service and checks two things: the Room rows read through sessionDao, and the recorded
 * requests. Helpers insert and read session rows synchronously with runBlocking, and
 * persistActiveId writes the "sessionId" preference that the activity and service read when
 * resuming. Background work is awaited by polling with waitFor, plus two short wall-clock settles.
 */
package com.lannotra.app.ui.interview

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.R
import com.lannotra.app.TestSupport
import com.lannotra.app.TestSupport.form
import com.lannotra.app.TestSupport.reply
import com.lannotra.app.TestSupport.waitFor
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.SurveyEntity
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.service.LocationTrackingService
import com.lannotra.app.ui.dashboard.DashboardActivity
import com.lannotra.app.ui.survey.SurveyListActivity
import com.lannotra.app.util.LocationStore
import java.io.ByteArrayInputStream
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Start, survey list, interview with its rules, resume, location tracking, prepare screen. */
@RunWith(RobolectricTestRunner::class)
class InterviewFlowTest {
    /**
     * Recreated in every setUp and shut down in tearDown, so photoUrl and the routing below only
     * work inside a test.
     */
    private lateinit var server: MockWebServer
    /** Path and "action" of every request, with its form fields. */
    private val requests = CopyOnWriteArrayList<Triple<String, String?, Map<String, String>>>()
    private val context: Context get() = TestSupport.context
    private val dao get() = AppDatabase.getInstance(context).sessionDao()
    /**
     * The photo URL points back at this same server, so the upload reply can be compared with the
     * stored and posted answers.
     */
    private val photoUrl get() = server.url("/foto/foto_1.jpg").toString()

    /**
     * The suffixes carry the rules the tests expect. "*" makes an answer mandatory and is stripped
     * from the stored question text. "[angka:4]" needs exactly 4 digits and "[desimal]" a decimal.
     * "Status_Kawin_Belum" becomes a radio group whose first choice stores "Kawin", and "gambar"
     * becomes a photo picker.
     */
    private val questions = listOf(
        "Nama kepala keluarga*", "Jumlah anggota [angka]", "NIK [angka:4]*", "Luas lahan [desimal]",
        "Status_Kawin_Belum", "gambar"
    )
    /**
     * Positional arguments are code, name, questions, roster and roster questions, in the order
     * the prepare test checks against intent extras. Only the first two questions are stored, and
     * the two roster questions give each roster row two cells.
     */
    private val survey = SurveyEntity(
        "S01", "Survei Usaha", JSONArray(questions.take(2)).toString(), "1",
        JSONArray(listOf("Nama usaha", "Omzet [angka]")).toString()
    )

    /**
     * Served as the content of the picked gallery URI, so the activity has real image bytes to
     * read and preview.
     */
    private val onePixelPng = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="
    )

    @Before
    fun setUp() {
        TestSupport.resetApp()
        LocationStore.clear()
        TestSupport.logIn()
        // Requests are routed in order. The photo upload is matched by path, and any other request
        // without an "action" field is the final save, whose reply carries session_id 501. The
        // tests later expect 501 as serverSessionId.
        server = TestSupport.startServer { request ->
            val form = request.form()
            requests += Triple(request.path.orEmpty(), form["action"], form)
            when {
                request.path == "/upload_foto.php" -> reply("""{"success":true,"url":"$photoUrl"}""")
                form["action"] == null -> reply("""{"success":true,"message":"Data tersimpan","session_id":501}""")
                else -> reply("""{"success":true,"message":"ok"}""")
            }
        }
        // Only fine and coarse location are granted here; the prepare-screen test adds background
        // location and notifications itself.
        shadowOf(context as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * An unfinished row: blank waktuSelesai and BELUM_TERKIRIM, which the dashboard test expects
     * to be offered for resuming.
     */
    private fun session(jawabanJson: String = "[]") = TrackingSessionEntity(
        userId = "7", namaResponden = "Siti", kodeSurvei = "S01", namaSurvei = "Survei Usaha",
        waktuMulai = "2026-12-16T08:00:00.000Z", waktuSelesai = "", durasiDetik = 60L, trackingJson = "[]",
        jawabanJson = jawabanJson, rootDetected = false, mockGpsDetected = false, statusKirim = "BELUM_TERKIRIM"
    )

    private fun insert(session: TrackingSessionEntity) = runBlocking { dao.insert(session) }
    /**
     * Fails with a NullPointerException when the id has no row, so a missing session surfaces at
     * the read.
     */
    private fun row(id: Long) = runBlocking { dao.getById(id) }!!
    private fun storeSurvey() = runBlocking { AppDatabase.getInstance(context).surveyDao().insertAll(listOf(survey)) }
    /**
     * commit writes synchronously, so the id is in place before the activity or service is built.
     * The file and key are the ones the photo test polls to see the new session.
     */
    private fun persistActiveId(id: Long) =
        context.getSharedPreferences("lannotra_tracking_service", Context.MODE_PRIVATE).edit().putLong("sessionId", id).commit()

    /**
     * Polls because activities are started after background work. Each call consumes one queued
     * intent, so a later call sees only newer starts.
     */
    private fun nextStarted(activity: Activity): Intent {
        var intent: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** A finger tap: unlike performClick, a disabled button ignores it. */
    private fun View.tap() = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        // Down then up at the same point, so an enabled view receives one complete tap.
        dispatchTouchEvent(MotionEvent.obtain(0L, 0L, it, 1f, 1f, 0))
    }

    /**
     * Only the latest toast is compared, so the wait ends once that exact text is the most recent
     * one.
     */
    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Depth-first in child order, so the list follows the on-screen order of answers and roster
     * cells.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun dashboardStartShowsToastOpensSurveyListOrResumesUnfinishedSession() {
        // Three presses in turn cover three states: no survey gives only a toast, a stored survey
        // opens the list, and an unfinished row then wins over the list.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val start = dashboard.findViewById<Button>(R.id.buttonStartSurvey)

        start.performClick()
        waitForToast("Tidak ada survei aktif. Tekan Sinkronisasi Survey atau periksa status survei.")
        assertNull(shadowOf(dashboard).nextStartedActivity)

        storeSurvey()
        start.performClick()
        assertEquals(SurveyListActivity::class.java.name, nextStarted(dashboard).component?.className)

        // Inserted while the survey is still stored, so Start must prefer resuming this row and
        // pass its id.
        val id = insert(session())
        start.performClick()
        val resume = nextStarted(dashboard)
        assertEquals(InterviewActivity::class.java.name, resume.component?.className)
        assertEquals(id, resume.getLongExtra("sessionId", -1L))
    }

    @Test
    fun surveyListTapOpensThePrepareScreenWhoseStartCreatesTheSessionAndOpensTheInterview() {
        storeSurvey()
        shadowOf(context as Application).grantPermissions(
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )
        val list = Robolectric.buildActivity(SurveyListActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerSurveys)
        // Layout is forced inside the poll because the list fills after the surveys load from the
        // database; one child means the single stored survey is bound.
        waitFor {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 1920)
            recycler.childCount == 1
        }
        recycler.getChildAt(0).performClick()

        val prepareIntent = nextStarted(list)
        assertEquals(InterviewPrepareActivity::class.java.name, prepareIntent.component?.className)
        val extras = listOf("surveyName", "surveyCode", "questionsJson", "roster", "pertanyaanRosterJson")
        val surveyExtras = listOf(survey.namaSurvei, survey.kodeSurvei, survey.pertanyaanJson, survey.roster, survey.pertanyaanRosterJson)
        // The prepare screen gets all five survey values as string extras, and the interview
        // intent at 187 must forward them unchanged.
        assertEquals(surveyExtras, extras.map { prepareIntent.getStringExtra(it) })

        // An empty respondent name is refused, a name starts the session and the tracking
        val prepare = Robolectric.buildActivity(InterviewPrepareActivity::class.java, prepareIntent).setup().get()
        val start = prepare.findViewById<Button>(R.id.buttonStartInterview)
        start.performClick()
        waitForToast("Masukkan nama responden")
        assertNull(shadowOf(prepare).nextStartedActivity)
        prepare.findViewById<EditText>(R.id.inputRespondent).setText("Siti")
        // A quick second tap while the session is being saved starts nothing more
        start.tap()
        shadowOf(Looper.getMainLooper()).idle()
        start.tap()

        val interviewIntent = nextStarted(prepare)
        assertEquals(InterviewActivity::class.java.name, interviewIntent.component?.className)
        assertEquals(surveyExtras, extras.map { interviewIntent.getStringExtra(it) })
        val id = interviewIntent.getLongExtra("sessionId", -1L)
        // jawabanJson holds one empty string per survey question, two here.
        assertEquals(listOf("Siti", "S01", "[\"\",\"\"]", "BELUM_TERKIRIM", "7"), row(id).let {
            listOf(it.namaResponden, it.kodeSurvei, it.jawabanJson, it.statusKirim, it.userId)
        })
        // Only start_monitoring is sent at this point; nothing is saved to the server yet.
        assertEquals(listOf("start_monitoring"), requests.map { it.second })
        val service = shadowOf(prepare.application).nextStartedService
        assertEquals(LocationTrackingService::class.java.name, service.component?.className)
        assertEquals(id, service.getLongExtra("sessionId", -1L))
        assertTrue(prepare.isFinishing)
        // A 300 ms wall-clock settle gives any duplicate start time to appear before the test
        // asserts that none did and that only one row exists.
        val settle = System.currentTimeMillis() + 300
        waitFor { System.currentTimeMillis() > settle }
        assertNull(shadowOf(prepare).nextStartedActivity)
        assertEquals(listOf(id), runBlocking { dao.getAll() }.map { it.id })

        // The interview goes on with the prepared session and sends it on Stop
        val interview = Robolectric.buildActivity(InterviewActivity::class.java, interviewIntent).setup().get()
        // The questions section becoming visible marks that the prepared session has been loaded
        // into the screen.
        waitFor { interview.findViewById<View>(R.id.questionsSection).visibility == View.VISIBLE }
        assertEquals("Siti", interview.findViewById<EditText>(R.id.inputRespondent).text.toString())
        // Labels and answer views alternate, so children 1 and 3 are the first and second answers.
        val container = interview.findViewById<LinearLayout>(R.id.questionsContainer)
        (container.getChildAt(1) as EditText).setText("Budi")
        (container.getChildAt(3) as EditText).setText("4")
        interview.findViewById<Button>(R.id.buttonStopInterview).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { interview.isFinishing }
        // Confirming Stop sends the row, and the 501 from the save reply is stored on it.
        assertEquals(listOf("TERKIRIM", 501L), row(id).let { listOf(it.statusKirim, it.serverSessionId) })
    }

    // Native graphics, so the picked photo decodes for its preview as on a device
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun interviewIsValidatedOnStopThenSavedAndSentWithItsUploadedPhoto() {
        // An unfinished interview of another survey, left with Back, is not resumed here
        val left = insert(session().copy(kodeSurvei = "S02", namaSurvei = "Survei Lain"))
        // The persisted id points at an S02 row while this activity is opened for S01 with no
        // sessionId extra, so Start must create a fresh session instead of resuming.
        persistActiveId(left)
        val controller = Robolectric.buildActivity(
            InterviewActivity::class.java,
            Intent(context, InterviewActivity::class.java)
                .putExtra("surveyName", "Survei Usaha").putExtra("surveyCode", "S01")
                .putExtra("questionsJson", JSONArray(questions).toString())
        ).setup()
        val activity = controller.get()
        // Give the activity time to read the logged-in user before Start
        val ready = System.currentTimeMillis() + 300
        waitFor { System.currentTimeMillis() > ready }
        activity.findViewById<EditText>(R.id.inputRespondent).setText("Siti")
        activity.findViewById<Button>(R.id.buttonStartInterview).performClick()

        val active = context.getSharedPreferences("lannotra_tracking_service", Context.MODE_PRIVATE)
        // Polls until the preference holds an id that is neither absent nor the left-behind row,
        // meaning Start stored the new session.
        waitFor { active.getLong("sessionId", -1L) !in listOf(-1L, left) }
        val id = active.getLong("sessionId", -1L)
        assertEquals(listOf("7", "Siti", "S01", "BELUM_TERKIRIM"), row(id).let { listOf(it.userId, it.namaResponden, it.kodeSurvei, it.statusKirim) })
        assertEquals(Triple("/pendataan.php", "start_monitoring", "Siti"), requests[0].let { Triple(it.first, it.second, it.third["nama_responden"]) })
        val service = shadowOf(activity.application).nextStartedService
        assertEquals(LocationTrackingService::class.java.name, service.component?.className)
        assertEquals(id, service.getLongExtra("sessionId", -1L))

        val container = activity.findViewById<LinearLayout>(R.id.questionsContainer)
        // Maps a question index to its answer view: index 2 is child 5.
        fun answer(index: Int): View = container.getChildAt(index * 2 + 1)
        fun stopAndConfirm() {
            activity.findViewById<Button>(R.id.buttonStopInterview).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        // Stop is refused for a missing mandatory answer, a wrong digit count and a bad decimal
        stopAndConfirm()
        waitForToast("Pertanyaan wajib diisi")
        (answer(0) as EditText).setText("Budi")
        (answer(1) as EditText).setText("3")
        (answer(2) as EditText).setText("12")
        stopAndConfirm()
        waitForToast("Isi angka dengan tepat 4 digit")
        (answer(2) as EditText).setText("1234")
        (answer(3) as EditText).setText("12,")
        stopAndConfirm()
        waitForToast("Isi angka desimal yang valid")
        (answer(3) as EditText).setText("12,5")
        (answer(4) as RadioGroup).getChildAt(0).performClick()

        // A photo picked from the gallery
        ((answer(5) as LinearLayout).getChildAt(1) as Button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val picked = Uri.parse("content://com.android.providers.media.documents/document/image1")
        // The stream must be registered before the result is delivered, because handling the
        // result reads the URI.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(onePixelPng))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Idling runs the result handling, after which the button label changes to show that a
        // photo is set.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ganti foto", ((answer(5) as LinearLayout).getChildAt(1) as Button).text.toString())

        // All rules now pass, so Stop finishes the activity and returns to the dashboard.
        stopAndConfirm()
        waitFor { activity.isFinishing }
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val sent = row(id)
        assertEquals("TERKIRIM", sent.statusKirim)
        assertEquals(501L, sent.serverSessionId)
        assertTrue(sent.waktuSelesai.isNotBlank())
        val expected = listOf("Budi", "3", "1234", "12.5", "Kawin", photoUrl)
        val stored = JSONArray(sent.jawabanJson)
        assertEquals(expected, (0 until stored.length()).map { stored.getJSONObject(it).getString("jawaban") })
        assertEquals("Nama kepala keluarga", stored.getJSONObject(0).getString("pertanyaan"))

        // The photo upload comes after stop_monitoring and before the final save, so the posted
        // answers already hold the server URL instead of the local URI.
        assertEquals(
            listOf("start_monitoring", "stop_monitoring", null, null),
            requests.map { it.second }
        )
        assertEquals("/upload_foto.php", requests[2].first)
        val posted = JSONArray(requests[3].third["jawaban"])
        assertEquals(expected, (0 until posted.length()).map { posted.getJSONObject(it).getString("jawaban") })
        // After a successful send the active-session id reads as absent, so a later launch resumes
        // nothing.
        assertEquals(-1L, active.getLong("sessionId", -1L))
    }

    @Test
    fun resumeFromThePersistedIdRestoresAnswersAndRosterRowsAndSavesEditsOnPause() {
        storeSurvey()
        fun rosterRow(vararg cells: String) = JSONArray(cells.map { JSONObject().put("jawaban", it) })
        // Rows sit under the first answer, and the second row "Bengkel" has one cell against two
        // roster questions, to check padding.
        val saved = JSONArray()
            .put(JSONObject().put("pertanyaan", "Nama kepala keluarga").put("jawaban", "Budi")
                .put("rosterRows", JSONArray().put(rosterRow("Warung", "500")).put(rosterRow("Bengkel"))))
            .put(JSONObject().put("pertanyaan", "Jumlah anggota").put("jawaban", "4"))
        val id = insert(session(saved.toString()))
        persistActiveId(id)

        // No extras are given, so the screen can only find the session through the persisted id.
        val controller = Robolectric.buildActivity(InterviewActivity::class.java).setup()
        val activity = controller.get()
        waitFor { activity.findViewById<View>(R.id.questionsSection).visibility == View.VISIBLE }

        val respondent = activity.findViewById<EditText>(R.id.inputRespondent)
        assertEquals("Siti", respondent.text.toString())
        // On resume the respondent name is shown but locked.
        assertFalse(respondent.isEnabled)
        val fields = editTexts(activity.findViewById(R.id.questionsContainer))
        // A saved row shorter than the roster questions gets a blank cell to fill
        assertEquals(listOf("Budi", "4", "Warung", "500", "Bengkel", ""), fields.map { it.text.toString() })
        // Resuming also restarts tracking for the same session id.
        assertEquals(id, shadowOf(activity.application).nextStartedService.getLongExtra("sessionId", -1L))

        fields[4].setText("Bengkel Motor")
        fields[5].setText("900")
        // The row is read right after pause with no wait, so the test expects the save to have
        // finished by the time pause returns.
        controller.pause()
        val first = JSONArray(row(id).jawabanJson).getJSONObject(0)
        assertEquals("Budi", first.getString("jawaban"))
        val bengkel = first.getJSONArray("rosterRows").getJSONArray(1)
        assertEquals(listOf("Bengkel Motor", "900"), (0..1).map { bengkel.getJSONObject(it).getString("jawaban") })
    }

    @Test
    fun trackingServiceWritesSimulatedFixesToTheSessionRow() {
        val firstId = insert(session())
        val secondId = insert(session())
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var fixes = 0L
        // Fixes 10 s apart, past the service's update interval
        fun fix(lat: Double, lng: Double, mock: Boolean = false) = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; isMock = mock
            // The counter is bumped before use, so fix n is n times 10 s past the base in wall
            // time and n times 10^10 ns in elapsed time; the first fix is at +10 s.
            time = 1_800_000_000_000L + ++fixes * 10_000L; elapsedRealtimeNanos = fixes * 10_000_000_000L
        }
        fun track(id: Long) = JSONArray(row(id).trackingJson)

        // Restarted without the extra, the service tracks the persisted session
        persistActiveId(firstId)
        val controller = Robolectric.buildService(LocationTrackingService::class.java, null).create().startCommand(0, 1)
        // Starting the service posts a foreground notification.
        assertTrue(shadowOf(controller.get()).lastForegroundNotification != null)
        shadowOf(locationManager).simulateLocation(fix(-6.2, 106.8))
        // The second fix is flagged mock, so the row must record mockGpsDetected and take this fix
        // as its last position while keeping the first fix.
        shadowOf(locationManager).simulateLocation(fix(-6.3, 106.9, mock = true))
        waitFor { track(firstId).length() == 2 }
        row(firstId).let {
            assertEquals(listOf(-6.2, 106.8, -6.3, 106.9), listOf(it.firstLat, it.firstLng, it.lastLat, it.lastLng))
            assertTrue(it.mockGpsDetected)
        }
        // Track points keep their order: index 1 is the later fix.
        assertEquals(-6.3, track(firstId).getJSONObject(1).getDouble("lat"), 0.0)

        // A new session starts a new track
        controller.withIntent(Intent().putExtra("sessionId", secondId)).startCommand(0, 2)
        // After switching to the second session, new fixes go to its row, which starts with no
        // mock flag, while the first track stays at two points.
        shadowOf(locationManager).simulateLocation(fix(-7.0, 110.0))
        waitFor { track(secondId).length() == 1 }
        assertFalse(row(secondId).mockGpsDetected)
        assertEquals(2, track(firstId).length())

        // Stopped, it stops listening
        controller.destroy()
        // A fix after destroy must not be recorded. Idling lets any pending delivery run before
        // the check.
        shadowOf(locationManager).simulateLocation(fix(-7.1, 110.1))
        shadowOf(Looper.getMainLooper()).idle()
        // LocationStore was cleared in setUp, so a length of 1 counts only the second session's
        // fix, with neither the first session's fixes nor the post-destroy fix in it.
        assertEquals(1, LocationStore.toJson().let { JSONArray(it).length() })
    }
}
