/*
 * Drives the history list, session detail, edit screen and roster editor under Robolectric,
 * against a MockWebServer on a tall screen. setUp records each pendataan.php form into calls and
 * answers by its action field: no action gets a save reply with session_id 501, fetch_sessions
 * gets fetchReply (which tests replace), and any other action gets a plain success. /foto/1.jpg
 * serves a small PNG. The helpers chain screens the way an officer would: openHistory picks today,
 * openDetail taps a row and builds the detail from the for-result intent, and openEdit taps update
 * and builds the edit screen. openEdit returns the detail, the request and the edit screen so
 * results can be fed back. RecyclerView.row forces a full layout so every row has a view holder to
 * inspect.
 */
package com.lannotra.app.ui.history

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CalendarView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.R
import com.lannotra.app.TestSupport
import com.lannotra.app.TestSupport.form
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.SurveyEntity
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.ui.interview.InterviewActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** History, session detail, editing a sent session and its roster rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class HistoryFlowTest {
    /**
     * Started in setUp; photoUrl depends on its port, so it must be running before any session
     * names that URL.
     */
    private lateinit var server: MockWebServer
    /** Form fields of every pendataan.php call, in order. */
    private val calls = CopyOnWriteArrayList<Map<String, String>>()
    /**
     * The default fetch answer: success with no sessions, so nothing is merged unless a test
     * replaces it.
     */
    private var fetchReply = """{"success":true,"sessions":[]}"""
    /**
     * A 7×5 PNG; its width of 7 is how the edit test knows the preview really decoded this image.
     */
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    /**
     * Today at hour 10, formatted as the app stores times, so default sessions fall on the day
     * openHistory picks.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .format(Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10) }.time)
    /**
     * Computed on each read because the server URL exists only after setUp.
     */
    private val photoUrl get() = server.url("/foto/1.jpg").toString()

    @Before
    fun setUp() {
        TestSupport.resetApp()
        TestSupport.logIn()
        server = TestSupport.startServer { request ->
            when (request.path) {
                "/pendataan.php" -> {
                    // The form is parsed once, then both recorded and used to choose the reply.
                    val form = request.form()
                    calls += form
                    when (form["action"]) {
                        // A new upload is given server id 501, which the sync test expects to see
                        // stored on the uploaded row.
                        null -> TestSupport.reply("""{"success":true,"message":"Tersimpan","session_id":501}""")
                        "fetch_sessions" -> TestSupport.reply(fetchReply)
                        else -> TestSupport.reply("""{"success":true,"message":"OK"}""")
                    }
                }
                "/foto/1.jpg" -> MockResponse().setBody(Buffer().write(png))
                else -> TestSupport.reply("""{"success":false}""", 404)
            }
        }
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun historyListsThePickedDayAndOpensDetailOrInterview() {
        // The second id belongs to the unsent, unfinished session that should reopen the
        // interview.
        val (_, budiId) = insert(
            session("Ani"),
            session("Budi", status = "BELUM_TERKIRIM", serverId = 0, end = ""),
            session("Citra", start = "2020-01-05 09:00:00", end = "2020-01-05 10:00:00")
        )
        val history = openHistory()
        val list = history.findViewById<RecyclerView>(R.id.recyclerHistory)
        // The session placed on the older day is filtered out, so only today's two appear.
        TestSupport.waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(setOf("Ani", "Budi"), names(list))

        rowOf(list, "Ani").performClick()
        // A sent session opens the detail, keyed by its server id 77.
        val detail = shadowOf(history).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(77L, detail.getLongExtra("serverSessionId", 0))
        // An unsent, unfinished session goes back to the interview instead, keyed by its local row
        // id.
        rowOf(list, "Budi").performClick()
        val interview = shadowOf(history).nextStartedActivity
        assertEquals(InterviewActivity::class.java.name, interview.component!!.className)
        assertEquals(budiId, interview.getLongExtra("sessionId", 0))

        // Picking the older day swaps the list to that day's single session.
        pickDay(history, 2020, Calendar.JANUARY, 5)
        assertEquals(setOf("Citra"), names(list))
        // A refresh that brings a new session keeps the picked day
        insert(session("Dewi", start = "2020-01-05 11:00:00", end = "2020-01-05 12:00:00"))
        history.findViewById<Button>(R.id.buttonRefreshHistory).performClick()
        // The refresh reloads from the database and still filters by the day picked before it.
        TestSupport.waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(setOf("Citra", "Dewi"), names(list))
        // An empty day leaves no rows and shows the empty-history text.
        pickDay(history, 2020, Calendar.JANUARY, 6)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, history.findViewById<TextView>(R.id.textEmptyHistory).visibility)
    }

    @Test
    fun syncAllUploadsNewUpdatesSentAndMergesTheServersSessions() {
        // A finished unsent session, a sent one with server id 77, and an unfinished unsent one.
        insert(
            session("Ani", status = "BELUM_TERKIRIM", serverId = 0),
            session("Budi"),
            session("Dodi", status = "BELUM_TERKIRIM", serverId = 0, end = "")
        )
        // The server returns the sent session (77) with changed answers, plus a session stored
        // only on the server (900).
        fetchReply = JSONObject().put("success", true).put(
            "sessions",
            JSONArray()
                .put(serverSession(77, "Budi", """[{"pertanyaan":"Nama","jawaban":"Budi (server)"}]"""))
                .put(serverSession(900, "Eka", """[{"pertanyaan":"Nama","jawaban":"Eka"}]"""))
        ).toString()
        val history = openHistory()
        val list = history.findViewById<RecyclerView>(R.id.recyclerHistory)
        // The three local sessions all fall on today.
        TestSupport.waitFor { list.adapter!!.itemCount == 3 }

        val syncAll = history.findViewById<Button>(R.id.buttonSyncAll)
        syncAll.performClick()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Sinkron Selesai") == true }
        val message = ShadowToast.getTextOfLatestToast()
        // Upload counts the new upload plus the update of the sent session; the merge counts both
        // server sessions.
        assertTrue(message, message.contains("Upload: 2 berhasil, 0 gagal") && message.contains("Download & Merge: 2 session"))

        // The finished new session is uploaded, the sent one updated, the unfinished one left alone
        assertEquals(listOf("Ani"), calls.filter { it["action"] == null }.map { it["nama_responden"] })
        // Only the finished unsent session is uploaded as new; the unfinished one is never posted.
        assertEquals("77", calls.single { it["action"] == "update" }["session_id"])
        // Fetching asks for the logged-in officer's sessions by user_id.
        assertEquals("7", calls.single { it["action"] == "fetch_sessions" }["user_id"])
        val byName = stored().associateBy { it.namaResponden }
        // The uploaded row takes the server id 501 from the upload reply and is marked sent.
        assertEquals("TERKIRIM" to 501L, byName.getValue("Ani").let { it.statusKirim to it.serverSessionId })
        // The server's answers overwrite the local ones for the matching server id.
        assertTrue(byName.getValue("Budi").jawabanJson.contains("Budi (server)"))
        // The server-only session is inserted locally as sent, keeping its server id.
        assertEquals("TERKIRIM" to 900L, byName.getValue("Eka").let { it.statusKirim to it.serverSessionId })
        assertEquals("BELUM_TERKIRIM", byName.getValue("Dodi").statusKirim)

        // After the merge the list holds four rows, and the button text and state are back to
        // normal.
        TestSupport.waitFor { list.adapter!!.itemCount == 4 }
        assertEquals("Sync Semua", syncAll.text.toString())
        assertTrue(syncAll.isEnabled)
    }

    @Test
    fun detailRepairsAMissingServerIdAndDeletesOnServerAndLocally() {
        // The second session is marked sent but has server id 0, so it needs a repair.
        insert(session("Ani"), session("Fajar", serverId = 0))
        // Two server sessions share that respondent name; the test expects 321, not 320, whose
        // first_lat differs from the local -6.2.
        fetchReply = JSONObject().put("success", true).put(
            "sessions",
            JSONArray()
                .put(serverSession(320, "Fajar", "[]").put("first_lat", 0.0))
                .put(serverSession(321, "Fajar", "[]"))
        ).toString()

        val fajar = openDetail("Fajar")
        val repair = fajar.findViewById<Button>(R.id.buttonRepairServerId)
        // The repair button shows only while the server id is missing.
        assertEquals(View.VISIBLE, repair.visibility)
        // Without a server id the session cannot be deleted yet
        fajar.findViewById<Button>(R.id.buttonDeleteServer).performClick()
        // Deleting is refused with a toast and no confirmation dialog while the id is 0.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tidak dapat menghapus sesi: session_id server"))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        repair.performClick()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Server session_id berhasil diperbaiki: 321" }
        // The repaired id is written to the local row.
        assertEquals(321L, stored().single { it.namaResponden == "Fajar" }.serverSessionId)

        val ani = openDetail("Ani")
        // A session that already has its server id hides the repair button.
        assertEquals(View.GONE, ani.findViewById<Button>(R.id.buttonRepairServerId).visibility)
        ani.findViewById<Button>(R.id.buttonDeleteServer).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Konfirmasi Hapus", shadowOf(confirm).title)
        // The positive button confirms the delete.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The detail closes itself once the delete has finished.
        TestSupport.waitFor { ani.isFinishing }
        assertEquals("Hapus sukses", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(ani).resultCode)
        val delete = calls.single { it["action"] == "delete" }
        // The delete request names the server id 77 and the officer's user id.
        assertEquals("77" to "7", delete["session_id"] to delete["user_id"])
        // The deleted session is also removed locally, leaving only the other one.
        assertEquals(listOf("Fajar"), stored().map { it.namaResponden })
    }

    @Test
    fun editedSessionIsSavedLocallyAndOnServerAndItsAnswersReturnToTheDetail() {
        // The survey must be stored so the edit screen can read each question's input markers.
        storeSurvey()
        // The answers carry the server photo URL, so the preview loads over HTTP.
        insert(session("Ani", jawaban = jawaban(photoUrl)))
        val (detail, request, edit) = openEdit("Ani")
        val list = edit.findViewById<RecyclerView>(R.id.recyclerQuestions)

        // Each kind of question gets its own editor
        val nama = list.row(0)
        assertEquals("Nama", nama.findViewById<TextView>(R.id.textQuestion).text.toString())
        assertEquals("Ani", nama.findViewById<EditText>(R.id.editAnswer).text.toString())
        assertEquals(View.VISIBLE, nama.findViewById<Button>(R.id.buttonEditRoster).visibility)
        // The "[angka:2]" marker gives a number-only field.
        val umur = list.row(1).findViewById<EditText>(R.id.editAnswer)
        assertEquals(InputType.TYPE_CLASS_NUMBER, umur.inputType)
        assertEquals(View.GONE, list.row(1).findViewById<Button>(R.id.buttonEditRoster).visibility)
        // An underscore-separated prompt becomes a radio group of its options, with the text field
        // hidden and the stored answer checked.
        val kerja = list.row(2)
        assertEquals(View.GONE, kerja.findViewById<EditText>(R.id.editAnswer).visibility)
        val choices = radios(kerja)
        assertEquals(listOf("Petani", "Nelayan"), choices.map { it.text.toString() })
        assertTrue(choices[0].isChecked)
        // The "gambar" question shows the photo panel in place of a text field.
        val foto = list.row(3)
        assertEquals(View.VISIBLE, foto.findViewById<View>(R.id.photoAnswerPanel).visibility)
        assertEquals(View.GONE, foto.findViewById<EditText>(R.id.editAnswer).visibility)
        val preview = foto.findViewById<ImageView>(R.id.photoPreview)
        TestSupport.waitFor { (preview.drawable as? BitmapDrawable)?.bitmap?.width == 7 }
        // The "[desimal]" marker gives a number field that also accepts a decimal point.
        val berat = list.row(4).findViewById<EditText>(R.id.editAnswer)
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, berat.inputType)

        // The photo button opens a chooser; cancelling it changes nothing.
        foto.findViewById<Button>(R.id.buttonPhotoAction).performClick()
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Foto jawaban", shadowOf(chooser).title)
        chooser.cancel()

        nama.findViewById<EditText>(R.id.editAnswer).setText("Ani Lestari")
        choices[1].performClick()
        // A comma as the decimal separator, which must be sent with a dot.
        berat.setText("40,5")
        edit.findViewById<Button>(R.id.buttonUpdateEdit).performClick()
        TestSupport.waitFor { edit.isFinishing }
        assertEquals("Update ke server sukses.", ShadowToast.getTextOfLatestToast())

        val update = calls.single { it["action"] == "update" }
        assertEquals("77", update["session_id"])
        val sent = JSONArray(update.getValue("jawaban"))
        // Answers go out in question order, as JSON in the jawaban field.
        assertEquals("Ani Lestari", sent.getJSONObject(0).getString("jawaban"))
        assertEquals("Nelayan", sent.getJSONObject(2).getString("jawaban"))
        // The untouched photo keeps its original URL.
        assertEquals(photoUrl, sent.getJSONObject(3).getString("jawaban"))
        // "40,5" is sent as "40.5".
        assertEquals("40.5", sent.getJSONObject(4).getString("jawaban"))
        // The local row stores exactly the answers sent to the server.
        assertEquals(sent.toString(), JSONArray(stored().single().jawabanJson).toString())

        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The edit's result is fed back to the detail with the request it made.
        shadowOf(detail).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        val shown = detail.findViewById<TextView>(R.id.textDetailAnswer).text.toString()
        // The detail numbers answers from 1, each prompt followed by its answer on the next line.
        assertTrue(shown, shown.contains("1. Nama\nAni Lestari") && shown.contains("3. Pekerjaan\nNelayan"))
        // A second edit starts from the edited answers
        detail.findViewById<Button>(R.id.buttonUpdateServer).performClick()
        TestSupport.waitFor { shadowOf(detail).peekNextStartedActivityForResult() != null }
        // The second edit is launched with the edited answers as its jawabanJson extra.
        val again = shadowOf(detail).nextStartedActivityForResult.intent.getStringExtra("jawabanJson")
        assertEquals(sent.toString(), JSONArray(again).toString())
    }

    // Native graphics, so the local photo decodes for its preview as on a device
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun editRejectsABlankMandatoryAnswerWrongDigitCountAndBadDecimalAndCancelKeepsARemovedPhoto() {
        storeSurvey()
        // A real local photo file under filesDir/photos, so its removal or survival can be
        // checked.
        val photo = File(TestSupport.context.filesDir, "photos/old.jpg").apply { parentFile!!.mkdirs(); writeBytes(png) }
        insert(session("Ani", jawaban = jawaban(photo.absolutePath)))
        val (_, _, edit) = openEdit("Ani")
        val list = edit.findViewById<RecyclerView>(R.id.recyclerQuestions)
        val update = edit.findViewById<Button>(R.id.buttonUpdateEdit)

        // Each triple holds a row, a bad value and a good one: a space-only mandatory answer,
        // three digits for a two-digit field, and a number with two dots. Restoring the good value
        // after each check leaves only one bad field per pass.
        for ((position, bad, good) in listOf(Triple(0, " ", "Ani"), Triple(1, "123", "25"), Triple(4, "6.5.1", "60.5"))) {
            list.row(position).findViewById<EditText>(R.id.editAnswer).setText(bad)
            update.performClick()
            // Lets posted main-looper work run before the toast is read.
            TestSupport.waitFor { true }
            assertEquals("Periksa jawaban yang wajib diisi atau format angkanya", ShadowToast.getTextOfLatestToast())
            val field = list.row(position).findViewById<EditText>(R.id.editAnswer)
            // The bad value is the assertion message, so a failure names the case that slipped
            // through.
            assertEquals(bad, "Pertanyaan wajib diisi atau format jawaban tidak valid", field.error?.toString())
            field.setText(good)
        }
        assertFalse(edit.isFinishing)
        // No update was sent while any answer was invalid.
        assertTrue(calls.none { it["action"] == "update" })

        // The stored session still names the photo, so a removal left unsaved keeps its file
        list.row(3).findViewById<Button>(R.id.buttonPhotoAction).performClick()
        // Item 2 in the chooser's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        edit.findViewById<Button>(R.id.buttonCancelEdit).performClick()
        assertTrue(photo.exists())
    }

    @Test
    fun rosterRowsAddedEditedAndRemovedComeBackToTheEditScreen() {
        storeSurvey()
        insert(session("Ani", jawaban = jawaban(photoUrl)))
        val (_, _, edit) = openEdit("Ani")
        val questions = edit.findViewById<RecyclerView>(R.id.recyclerQuestions)

        // Row 0 is the question holding roster rows.
        questions.row(0).findViewById<Button>(R.id.buttonEditRoster).performClick()
        val request = shadowOf(edit).nextStartedActivityForResult
        // The roster editor is requested with code 1000.
        assertEquals(1000, request.requestCode)
        val roster = Robolectric.buildActivity(RosterEditorActivity::class.java, request.intent).setup().get()
        val rows = roster.findViewById<RecyclerView>(R.id.recyclerRoster)
        // Hints come from the roster questions with the input marker dropped, so "Umur anggota
        // [angka]" shows without it.
        val first = fields(rows.row(0))
        assertEquals(listOf("Nama anggota", "Umur anggota"), first.map { it.hint.toString() })
        assertEquals(listOf("Siti", "30"), first.map { it.text.toString() })

        first[1].setText("31")
        rows.row(1).findViewById<Button>(R.id.buttonRemoveRow).performClick() // Joko
        // The added row takes the place of the removed one, as row 1.
        roster.findViewById<Button>(R.id.buttonAddRow).performClick()
        TestSupport.waitFor { true }
        fields(rows.row(1)).zip(listOf("Budi", "12")).forEach { (field, value) -> field.setText(value) }
        roster.findViewById<Button>(R.id.buttonSaveRoster).performClick()
        assertTrue(roster.isFinishing)
        // The first row keeps its name with the edited age, the removed row is gone, and the new
        // row follows; every cell is written as an object.
        val expected = """[[{"jawaban":"Siti"},{"jawaban":"31"}],[{"jawaban":"Budi"},{"jawaban":"12"}]]"""
        assertEquals(expected, shadowOf(roster).resultIntent.getStringExtra("rosterJson"))

        // The editor's result goes back to the edit screen under the request it made.
        shadowOf(edit).receiveResult(request.intent, shadowOf(roster).resultCode, shadowOf(roster).resultIntent)
        edit.findViewById<Button>(R.id.buttonUpdateEdit).performClick()
        TestSupport.waitFor { edit.isFinishing }
        // The rows are sent as roster_rows and saved into rosterRows on the first answer.
        assertEquals(expected, calls.single { it["action"] == "update" }["roster_rows"])
        val saved = JSONArray(stored().single().jawabanJson).getJSONObject(0).getJSONArray("rosterRows")
        assertEquals(expected, saved.toString())
    }

    @Test
    fun rosterEditorReadsCellsOfEitherShapeAndWritesThemAsObjects() {
        // Plain questions with no input markers.
        val questions = """["Nama anggota","Umur anggota"]"""
        // The rows mix a plain-string cell with an object cell, a non-array row, and a row whose
        // object has no jawaban key.
        val roster = Robolectric.buildActivity(
            RosterEditorActivity::class.java,
            Intent(TestSupport.context, RosterEditorActivity::class.java)
                .putExtra("rosterJson", """[["Siti",{"jawaban":"30"}],"bukan baris",[{"lain":1}]]""")
                .putExtra("rosterQuestionsJson", questions)
        ).setup().get()
        val rows = roster.findViewById<RecyclerView>(R.id.recyclerRoster)
        // The non-array row is dropped, leaving two rows.
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals(listOf("Siti", "30"), fields(rows.row(0)).map { it.text.toString() })
        // A short row still gets one field per roster question
        assertEquals(listOf("", ""), fields(rows.row(1)).map { it.text.toString() })
        // Saving writes every cell as a jawaban object, with empty strings for the padded row.
        roster.findViewById<Button>(R.id.buttonSaveRoster).performClick()
        assertEquals(
            """[[{"jawaban":"Siti"},{"jawaban":"30"}],[{"jawaban":""},{"jawaban":""}]]""",
            shadowOf(roster).resultIntent.getStringExtra("rosterJson")
        )

        // Broken JSON opens an empty editor; cancelling returns nothing
        val broken = Robolectric.buildActivity(
            RosterEditorActivity::class.java,
            Intent(TestSupport.context, RosterEditorActivity::class.java)
                .putExtra("rosterJson", "{rusak")
                .putExtra("rosterQuestionsJson", questions)
        ).setup().get()
        val brokenRows = broken.findViewById<RecyclerView>(R.id.recyclerRoster)
        // JSON that fails to parse gives zero rows.
        assertEquals(0, brokenRows.adapter!!.itemCount)
        broken.findViewById<Button>(R.id.buttonAddRow).performClick()
        // A new row still gets one field per roster question.
        assertEquals(2, fields(brokenRows.row(0)).size)
        broken.findViewById<Button>(R.id.buttonCancelRoster).performClick()
        assertTrue(broken.isFinishing)
        // Cancelling finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).resultCode)
    }

    // ── helpers ──

    private val dao get() = AppDatabase.getInstance(TestSupport.context).sessionDao()

    /**
     * Every local session, read synchronously.
     */
    private fun stored() = runBlocking { dao.getAll() }

    /**
     * Returns the new row ids in argument order.
     */
    private fun insert(vararg sessions: TrackingSessionEntity) = runBlocking { sessions.map { dao.insert(it) } }

    /**
     * By default a session is sent, has server id 77, starts and ends today, and answers a single
     * question with the name given.
     */
    private fun session(
        name: String,
        status: String = "TERKIRIM",
        serverId: Long = 77,
        start: String = today,
        end: String = today,
        jawaban: String = """[{"pertanyaan":"Nama","jawaban":"$name"}]"""
    ) = TrackingSessionEntity(
        userId = "7", namaResponden = name, kodeSurvei = "S1", namaSurvei = "Survei Usaha",
        waktuMulai = start, waktuSelesai = end, durasiDetik = 600,
        trackingJson = """[{"lat":-6.2,"lng":106.8}]""", jawabanJson = jawaban,
        firstLat = -6.2, firstLng = 106.8, lastLat = -6.2, lastLng = 106.8,
        rootDetected = false, mockGpsDetected = false, statusKirim = status, serverSessionId = serverId
    )

    /**
     * A session in the shape fetch_sessions returns it, with the detection flags as 0.
     */
    private fun serverSession(id: Long, name: String, jawaban: String) = JSONObject()
        .put("id", id).put("user_id", "7").put("nama_responden", name)
        .put("kode_survei", "S1").put("nama_survei", "Survei Usaha")
        .put("waktu_mulai", today).put("waktu_selesai", today).put("durasi_detik", 600)
        .put("tracking", "[]").put("jawaban", jawaban)
        .put("first_lat", -6.2).put("first_lng", 106.8).put("last_lat", -6.2).put("last_lng", 106.8)
        .put("root_detected", 0).put("mock_gps_detected", 0)

    /** The survey as the sheet sync stores it: raw questions with their input markers. */
    private fun storeSurvey() = runBlocking {
        // Inserts only the survey's code, name and question lists.
        AppDatabase.getInstance(TestSupport.context).surveyDao().insertAll(
            listOf(
                SurveyEntity(
                    kodeSurvei = "S1", namaSurvei = "Survei Usaha",
                    pertanyaanJson = """["Nama*","Umur [angka:2]","Pekerjaan_Petani_Nelayan","gambar","Berat [desimal]"]""",
                    pertanyaanRosterJson = """["Nama anggota","Umur anggota [angka]"]"""
                )
            )
        )
    }

    /** Answers as the interview writes them: prompts only, roster rows on the first answer. */
    private fun jawaban(photo: String) = JSONArray()
        .put(
            JSONObject().put("pertanyaan", "Nama").put("jawaban", "Ani").put(
                "rosterRows",
                JSONArray("""[[{"jawaban":"Siti"},{"jawaban":"30"}],[{"jawaban":"Joko"},{"jawaban":"40"}]]""")
            )
        )
        .put(JSONObject().put("pertanyaan", "Umur").put("jawaban", "25"))
        .put(JSONObject().put("pertanyaan", "Pekerjaan").put("jawaban", "Petani"))
        .put(JSONObject().put("pertanyaan", "gambar").put("jawaban", photo))
        .put(JSONObject().put("pertanyaan", "Berat").put("jawaban", "60.5"))
        .toString()

    /** The history screen with today picked on its calendar. */
    private fun openHistory(): HistoryActivity {
        // The activity is built first; its calendar is then driven through pickDay.
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        // Robolectric's CalendarView starts at 1970, a device's at today: the officer picks today
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, which is the form onSelectedDayChange takes.
        pickDay(history, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        return history
    }

    /** History → tap on the named session → the detail screen it starts. */
    private fun openDetail(name: String): HistoryDetailActivity {
        val history = openHistory()
        val list = history.findViewById<RecyclerView>(R.id.recyclerHistory)
        // Waits until the named row has loaded before tapping it.
        TestSupport.waitFor { names(list).contains(name) }
        rowOf(list, name).performClick()
        // Taken from the for-result queue, which openEdit reads next
        val intent = shadowOf(history).nextStartedActivityForResult.intent
        // The detail is built from the exact intent the history sent.
        return Robolectric.buildActivity(HistoryDetailActivity::class.java, intent).setup().get()
    }

    /** Detail → update button → the edit screen, with the request the detail made for it. */
    private fun openEdit(name: String): Triple<HistoryDetailActivity, Intent, EditSessionActivity> {
        val detail = openDetail(name)
        // The update button can launch the edit screen asynchronously, hence the wait just below.
        detail.findViewById<Button>(R.id.buttonUpdateServer).performClick()
        TestSupport.waitFor { shadowOf(detail).peekNextStartedActivityForResult() != null }
        val request = shadowOf(detail).nextStartedActivityForResult
        // The edit screen is requested with code 2000.
        assertEquals(2000, request.requestCode)
        val edit = Robolectric.buildActivity(EditSessionActivity::class.java, request.intent).setup().get()
        return Triple(detail, request.intent, edit)
    }

    /** Lays the list out on a tall screen and gives the item view at [position]. */
    private fun RecyclerView.row(position: Int): View {
        // An exact 1080×3000 measure lays out every row, so view holders exist for all positions
        // and not only the first few.
        measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY)
        )
        layout(0, 0, 1080, 3000)
        // The !! fails the test if that position was not laid out.
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads every row's name into a set, so order does not matter.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount)
        .map { list.row(it).findViewById<TextView>(R.id.textHistoryName).text.toString() }.toSet()

    /**
     * first() throws if no row has that name.
     */
    private fun rowOf(list: RecyclerView, name: String) = (0 until list.adapter!!.itemCount)
        .map { list.row(it) }.first { it.findViewById<TextView>(R.id.textHistoryName).text.toString() == name }

    private fun radios(item: View): List<RadioButton> {
        // The options are the single RadioGroup among questionContent's children.
        val group = item.findViewById<ViewGroup>(R.id.questionContent).let { content ->
            (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<RadioGroup>().single()
        }
        return (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
    }

    private fun fields(row: View): List<EditText> {
        val container = row.findViewById<ViewGroup>(R.id.rowContainer)
        // Every child of rowContainer is taken as one cell's EditText.
        return (0 until container.childCount).map { container.getChildAt(it) as EditText }
    }

    /** What the calendar does when the officer taps a day: its listener hears it, its date stays. */
    private fun pickDay(activity: HistoryActivity, year: Int, month: Int, day: Int) {
        val calendarView = activity.findViewById<CalendarView>(R.id.calendarHistory)
        // Reaches the private delegate that holds the calendar's listener.
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(calendarView)
        // The listener field can sit on a superclass of the delegate, so the class chain is walked
        // up to the first class that declares it.
        val listener = generateSequence<Class<*>>(delegate.javaClass) { it.superclass }
            .mapNotNull { runCatching { it.getDeclaredField("mOnDateChangeListener") }.getOrNull() }
            .first().apply { isAccessible = true }.get(delegate) as CalendarView.OnDateChangeListener
        // Calls the listener directly, without changing the calendar's own date.
        listener.onSelectedDayChange(calendarView, year, month, day)
        // Lets the list update posted by the listener run.
        TestSupport.waitFor { true }
    }
}
