/*
 * Exercises the Repository that AppModule builds, against a MockWebServer that plays both the
 * backend and the survey sheet export. setUp empties the database and DataStore, then routes each
 * request by path. pendataan.php calls are decoded as form fields, recorded in calls and answered
 * by the swappable pendataan lambda. upload_foto.php bodies are recorded raw and answered by
 * photoReply, and the sheet path returns surveyCsv. Tests swap these lambdas partway through to
 * script success, non-2xx and non-JSON replies, then check both the returned Result and the stored
 * rows.
 */
package com.lannotra.app.data

import com.lannotra.app.TestSupport
import com.lannotra.app.TestSupport.form
import com.lannotra.app.TestSupport.reply
import com.lannotra.app.data.local.TrackingSessionEntity
import com.lannotra.app.di.AppModule
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.RobolectricTestRunner

/** Repository as AppModule builds it, against a scripted backend and sheet export. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private lateinit var server: MockWebServer
    private lateinit var repo: Repository

    /** Form fields of every pendataan.php call, in order; multipart bodies of upload_foto.php. */
    private val calls = CopyOnWriteArrayList<Map<String, String>>()
    private val photoUploads = CopyOnWriteArrayList<String>()
    /**
     * Replaced by tests to script the reply; the default reports success with server id 501. It is
     * volatile because the dispatcher thread reads it while the test thread writes it.
     */
    @Volatile private var pendataan: (Map<String, String>) -> MockResponse =
        { reply("""{"success":true,"message":"Tersimpan","session_id":501}""") }
    /**
     * The URL is numbered by the count of uploads already recorded, and the body is recorded
     * before this runs, so the first upload gets /foto/1.jpg and the second /foto/2.jpg.
     */
    @Volatile private var photoReply: () -> MockResponse =
        { reply("""{"success":true,"url":"${server.url("/foto/${photoUploads.size}.jpg")}"}""") }
    /**
     * CSV text served on the sheet export path; it stays empty until a test sets it.
     */
    @Volatile private var surveyCsv = ""

    @Before
    fun setUp() {
        // Clears the database and DataStore left by earlier tests in the same JVM.
        TestSupport.resetApp()
        server = TestSupport.startServer { request ->
            val path = request.path.orEmpty()
            when {
                // form() gives an empty map for bodies that are not form-encoded, so such calls
                // are still recorded, as empty maps.
                path == "/pendataan.php" -> request.form().let { calls += it; pendataan(it) }
                path == "/upload_foto.php" -> { photoUploads += request.body.clone().readUtf8(); photoReply() }
                // The path includes its query string, so any other query on this path falls
                // through to the 404 reply.
                path == "/spreadsheets/d/YOUR_SURVEY_SHEET_ID/gviz/tq?tqx=out:csv" -> reply(surveyCsv)
                else -> reply("""{"success":false}""", 404)
            }
        }
        // Built only after startServer has pointed RetrofitClient at the mock server.
        repo = AppModule.provideRepository(TestSupport.context)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds an unsaved row with fixed defaults: user 7, survey S1, a finished 30-minute session
     * (1800 seconds), one text answer, one track point and the mock GPS flag set. Tests vary only
     * the name, end time, status, server id, answers and start latitude.
     */
    private fun session(
        name: String,
        end: String = "2025-03-04 10:30:00",
        status: String = "BELUM_TERKIRIM",
        serverId: Long = 0,
        jawaban: String = """[{"pertanyaan":"Nama toko","jawaban":"Toko Maju"}]""",
        lat: Double = -6.2
    ) = TrackingSessionEntity(
        userId = "7", namaResponden = name, kodeSurvei = "S1", namaSurvei = "Survei Pasar",
        waktuMulai = "2025-03-04 10:00:00", waktuSelesai = end, durasiDetik = 1800,
        trackingJson = """[{"lat":-6.2,"lng":106.8}]""", jawabanJson = jawaban,
        firstLat = lat, firstLng = 106.8, lastLat = -6.21, lastLng = 106.81,
        rootDetected = false, mockGpsDetected = true, statusKirim = status, serverSessionId = serverId
    )

    private suspend fun save(entity: TrackingSessionEntity) = repo.saveTrackingSession(entity)
    /**
     * The !! turns a missing row into a test failure, so the tests that expect a deletion call
     * getSessionById directly.
     */
    private suspend fun stored(id: Long) = repo.getSessionById(id)!!

    /**
     * Mirrors session() in the server's snake_case shape, with the root and mock flags as 0 and 1
     * and the track and answers as JSON text.
     */
    private fun serverSession(id: Long, name: String, lat: Double = -6.2, jawaban: String = "[]") = JSONObject()
        .put("id", id).put("user_id", "7").put("nama_responden", name).put("kode_survei", "S1")
        .put("nama_survei", "Survei Pasar").put("waktu_mulai", "2025-03-04 10:00:00")
        .put("waktu_selesai", "2025-03-04 10:30:00").put("durasi_detik", 1800)
        .put("tracking", "[]").put("jawaban", jawaban).put("first_lat", lat).put("first_lng", 106.8)
        .put("last_lat", -6.21).put("last_lng", 106.81).put("root_detected", 0).put("mock_gps_detected", 1)

    private fun sessionsReply(vararg sessions: JSONObject) =
        reply(JSONObject().put("success", true).put("sessions", JSONArray(sessions.toList())).toString())

    /**
     * Covers both header modes of the sheet parser and how storing a list changes the active set.
     */
    @Test
    fun surveySheetIsParsedAndStoredAsTheActiveList(): Unit = runBlocking {
        // Known headers in their own order, a status column, quoted fields, '|' lists, a row without a name
        surveyCsv = """
            Kode Survei,Status,Nama Survei,Pertanyaan,Roster,Pertanyaan Roster
            S1,1,"Survei Pasar, Harga","Nama pedagang|Harga ""beras""| ",R1,"[""Umur"",""Pekerjaan""]"

            ,0,Survei Warung,Omzet,,
            S3,1,,Tanpa nama,,
        """.trimIndent()
        // Known headers are matched by name, so the Status column in second place is read
        // correctly. The blank line gives no survey, the row without a code is given SURV_2, and
        // the S3 row without a name is left out.
        val first = repo.fetchSurveys()
        assertEquals(listOf("S1", "SURV_2"), first.map { it.kodeSurvei })
        val pasar = first[0]
        assertEquals("Survei Pasar, Harga", pasar.namaSurvei)
        // The '|' list is split and trimmed with its blank last item dropped, and the doubled
        // quotes inside the quoted field become single quotes.
        assertEquals(listOf("Nama pedagang", "Harga \"beras\""), JSONArray(pasar.pertanyaanJson).let { a -> List(a.length()) { a.getString(it) } })
        assertEquals("R1" to """["Umur","Pekerjaan"]""", pasar.roster to pasar.pertanyaanRosterJson)
        assertTrue(pasar.isActive)
        val warung = first[1]
        // Status 0 makes the survey inactive. Empty roster cells become an empty string and an
        // empty JSON array, and a single question still becomes a one-item array.
        assertEquals(listOf("Survei Warung", """["Omzet"]""", "", "[]"), listOf(warung.namaSurvei, warung.pertanyaanJson, warung.roster, warung.pertanyaanRosterJson))
        assertFalse(warung.isActive)

        // Unknown headers: the fixed column order, and every row is active
        surveyCsv = "a,b,c,d,e\nSurvei Nelayan,S9,Hasil tangkapan|Jenis perahu,R2,Umur\n"
        // With unrecognised headers the columns are read as name, code, questions, roster and
        // roster questions, so S9 comes from the second column and a plain roster cell becomes a
        // one-item array.
        val second = repo.fetchSurveys().single()
        assertEquals(listOf("S9", "Survei Nelayan", """["Hasil tangkapan","Jenis perahu"]""", "R2", """["Umur"]"""),
            listOf(second.kodeSurvei, second.namaSurvei, second.pertanyaanJson, second.roster, second.pertanyaanRosterJson))
        assertTrue(second.isActive)

        // A stored list replaces the active set; earlier surveys stay readable for resumed sessions
        repo.storeSurveyList(first)
        assertEquals(listOf("S1"), repo.getActiveSurveys().map { it.kodeSurvei })
        repo.storeSurveyList(listOf(second))
        assertEquals(listOf("S9"), repo.getActiveSurveys().map { it.kodeSurvei })
        // S1 and SURV_2 are still returned by getLocalSurveys after leaving the active set.
        assertEquals(setOf("S1", "SURV_2", "S9"), repo.getLocalSurveys().map { it.kodeSurvei }.toSet())
    }

    @Test
    fun uploadFollowsTheServersReply(): Unit = runBlocking {
        // An unfinished session is refused before any request
        val open = save(session("Ani", end = ""))
        // The empty end time is what marks the session unfinished.
        assertEquals("Sesi belum selesai, tidak dapat dikirim.", repo.uploadSession(stored(open)).exceptionOrNull()?.message)
        assertTrue(calls.isEmpty())

        // Success: the session is marked sent with the server's id; payloads go as plain JSON
        val roster = """[{"pertanyaan":"Anggota","jawaban":"2","rosterRows":[{"Umur":"30"}]}]"""
        val budi = save(session("Budi", jawaban = roster))
        assertEquals("Tersimpan", repo.uploadSession(stored(budi)).getOrThrow().message)
        // The id 501 comes from the default pendataan reply.
        assertEquals("TERKIRIM" to 501L, stored(budi).let { it.statusKirim to it.serverSessionId })
        val sent = calls.single()
        assertNull(sent["action"])
        // Answers and track go as JSON text, roster_rows is the rosterRows array taken out of the
        // answers, and the flags go as 0 for root and 1 for mock GPS.
        assertEquals(listOf("7", "Budi", "S1", "1800", roster, """[{"Umur":"30"}]""", """[{"lat":-6.2,"lng":106.8}]""", "0", "1"),
            listOf("user_id", "nama_responden", "kode_survei", "durasi_detik", "jawaban", "roster_rows", "tracking", "root_detected", "mock_gps_detected").map { sent[it] })

        // A non-2xx reply whose body says success counts as sent; a session_id of 0 is not stored
        pendataan = { reply("""{"success":true,"message":"Sudah ada","session_id":0}""", 500) }
        val citra = save(session("Citra"))
        assertEquals("Sudah ada", repo.uploadSession(stored(citra)).getOrThrow().message)
        assertEquals("TERKIRIM" to 0L, stored(citra).let { it.statusKirim to it.serverSessionId })

        // A body that is not JSON fails with its text and leaves the session pending
        pendataan = { reply("<b>Fatal error</b>") }
        val dodi = save(session("Dodi"))
        assertEquals("Sinkron gagal: <b>Fatal error</b>", repo.uploadSession(stored(dodi)).exceptionOrNull()?.message)
        // Both the pending status and the server id of 0 stay, so the fullSync test shows such a
        // session being uploaded again as new.
        assertEquals("BELUM_TERKIRIM" to 0L, stored(dodi).let { it.statusKirim to it.serverSessionId })
    }

    @Test
    fun updateFollowsTheServersReply(): Unit = runBlocking {
        // Without a server id nothing is sent
        val none = save(session("Ani", status = "TERKIRIM"))
        assertTrue(repo.updateSessionOnServer(stored(none)).exceptionOrNull()!!.message!!.startsWith("Session_id server tidak tersedia"))
        assertTrue(calls.isEmpty())

        // Success: a positive session_id in the reply replaces the stored one
        pendataan = { reply("""{"success":true,"message":"Diperbarui","session_id":777}""") }
        val budi = save(session("Budi", status = "TERKIRIM", serverId = 55))
        assertEquals("Diperbarui", repo.updateSessionOnServer(stored(budi)).getOrThrow().message)
        assertEquals(777L, stored(budi).serverSessionId)
        val sent = calls.single()
        // An update is a pendataan.php call with action=update and the stored id. roster_rows is
        // an empty array because the default answers carry no rosterRows.
        assertEquals(listOf("update", "55", "106.8", "106.81", "[]"),
            listOf("action", "session_id", "first_lng", "last_lng", "roster_rows").map { sent[it] })

        // A non-2xx reply whose body says success counts as sent and keeps the id it has
        pendataan = { reply("""{"success":true,"message":"OK"}""", 500) }
        val citra = save(session("Citra", serverId = 56))
        assertTrue(repo.updateSessionOnServer(stored(citra)).isSuccess)
        // Citra was saved as pending, so a successful update also changes its status to TERKIRIM.
        assertEquals("TERKIRIM" to 56L, stored(citra).let { it.statusKirim to it.serverSessionId })

        // A body that is not JSON fails with its text
        pendataan = { reply("Internal error") }
        val dodi = save(session("Dodi", serverId = 57))
        assertEquals("Sinkron update gagal: Internal error", repo.updateSessionOnServer(stored(dodi)).exceptionOrNull()?.message)
        // The failed update leaves the pending status unchanged.
        assertEquals("BELUM_TERKIRIM", stored(dodi).statusKirim)
    }

    /**
     * Two answers are file paths in the cache directory and are uploaded in answer order; each
     * returned URL replaces its path in the sent JSON.
     */
    @Test
    fun photoAnswersAreUploadedAndTheirPathsReplacedByTheUrl(): Unit = runBlocking {
        val context = TestSupport.context
        val toko = File(context.cacheDir, "toko.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val papan = File(context.cacheDir, "papan.jpg").apply { writeBytes(byteArrayOf(4, 5)) }
        val jawaban = JSONArray()
            .put(JSONObject().put("pertanyaan", "Foto toko").put("jawaban", toko.path))
            .put(JSONObject().put("pertanyaan", "Foto papan").put("jawaban", papan.path).put("foto_url_lama", "http://lama/papan.jpg"))
            .put(JSONObject().put("pertanyaan", "Nama toko").put("jawaban", "Toko Maju"))
        val id = save(session("Ani", jawaban = jawaban.toString()))

        assertTrue(repo.uploadSession(stored(id)).isSuccess)
        assertEquals(2, photoUploads.size)
        assertTrue(photoUploads.all { it.contains("name=\"nama_survei\"") && it.contains("Survei Pasar") })
        // Only the answer carrying foto_url_lama gets an old_url part.
        assertFalse(photoUploads[0].contains("name=\"old_url\""))
        assertTrue(photoUploads[1].contains("name=\"old_url\"") && photoUploads[1].contains("http://lama/papan.jpg"))
        val urls = listOf(server.url("/foto/1.jpg").toString(), server.url("/foto/2.jpg").toString())
        val sentJson = calls.single()["jawaban"]
        val sent = JSONArray(sentJson)
        // The text answer passes through unchanged.
        assertEquals(urls + "Toko Maju", List(3) { sent.getJSONObject(it).getString("jawaban") })
        // foto_url_lama is sent as old_url and is not kept in the sent answers.
        assertFalse(sent.getJSONObject(1).has("foto_url_lama"))
        // The URLs are stored, so a later send uploads nothing again
        assertEquals(sentJson, stored(id).jawabanJson)
        // The answers now hold URLs instead of file paths, so the update sends them without
        // uploading again and the count stays at 2.
        assertTrue(repo.updateSessionOnServer(stored(id)).isSuccess)
        assertEquals(2, photoUploads.size)

        // A refused photo stops the upload before the session is sent
        photoReply = { reply("""{"success":false,"message":"File terlalu besar"}""") }
        // A single photo answer without a question text, for which the scripted refusal now
        // applies.
        val photoOnly = JSONArray().put(JSONObject().put("jawaban", toko.path)).toString()
        val other = save(session("Budi", jawaban = photoOnly))
        assertEquals("File terlalu besar", repo.uploadSession(stored(other)).exceptionOrNull()?.message)
        // calls still holds only the earlier upload and update, so this session itself was never
        // sent.
        assertEquals(2, calls.size)
        // Neither the status nor the answers change, so the file path remains for a later attempt.
        assertEquals("BELUM_TERKIRIM" to photoOnly, stored(other).let { it.statusKirim to it.jawabanJson })
    }

    /**
     * Four local sessions meet a server list holding Budi's id 55, Citra's 56 with her start
     * latitude, an unknown id 900 and an entry with id 0.
     */
    @Test
    fun fullSyncUploadsUpdatesRepairsAndMergesByServerId(): Unit = runBlocking {
        // Kept in a var so the end of the test can swap in a failing fetch.
        var fetch = { sessionsReply(
            serverSession(55, "Budi", jawaban = """[{"pertanyaan":"Nama toko","jawaban":"Diubah di server"}]"""),
            serverSession(56, "Citra", lat = -6.3),
            serverSession(900, "Eko"),
            serverSession(0, "Tanpa id")
        ) }
        // One script serves all three kinds of call, told apart by action: none is an upload,
        // fetch_sessions returns the list, and anything else is an update.
        pendataan = {
            when (it["action"]) {
                null -> reply("""{"success":true,"message":"Tersimpan","session_id":601}""")
                "fetch_sessions" -> fetch()
                else -> reply("""{"success":true,"message":"Diperbarui"}""")
            }
        }
        val ani = save(session("Ani"))
        val budi = save(session("Budi", status = "TERKIRIM", serverId = 55))
        // Citra is marked sent but has no server id, so she can only be matched against the
        // fetched list by name and start point.
        val citra = save(session("Citra", status = "TERKIRIM", lat = -6.3))
        // The empty end time keeps Dodi unfinished, so the sync neither sends nor counts this
        // session.
        val dodi = save(session("Dodi", end = ""))

        val result = repo.fullSyncAllSessions("7").getOrThrow()
        assertTrue(result.message, result.success)
        // Four sessions are returned by the fetch and the message reports three merged.
        assertTrue(result.message!!.contains("Upload: 3 berhasil, 0 gagal\nDownload & Merge: 3 session"))
        // Citra, already TERKIRIM, is updated rather than uploaded again, even though she started
        // without an id.
        assertEquals(listOf("Ani"), calls.filter { it["action"] == null }.map { it["nama_responden"] })
        // Citra's update goes out as 56, so her id was repaired from the fetched list before the
        // update.
        assertEquals(setOf("55", "56"), calls.filter { it["action"] == "update" }.map { it["session_id"] }.toSet())
        // One sync fetches the list twice, so a fetch script must handle repeated calls.
        assertEquals(listOf("7", "7"), calls.filter { it["action"] == "fetch_sessions" }.map { it["user_id"] })

        val rows = repo.getHistory()
        // Five rows in all: the four local sessions plus Eko from id 900; the entry with id 0 and
        // the matches for 55 and 56 add no rows.
        assertEquals(5, rows.size)
        // Ani gets 601 from the upload reply, and Dodi keeps 0.
        assertEquals(listOf(601L, 55L, 56L, 0L, 900L), listOf(ani, budi, citra, dodi).map { stored(it).serverSessionId } + rows.single { it.namaResponden == "Eko" }.serverSessionId)
        // Budi's answers are replaced by the server's version during the merge.
        assertTrue(stored(budi).jawabanJson.contains("Diubah di server"))
        assertEquals("BELUM_TERKIRIM", stored(dodi).statusKirim)
        // Eko, known only from the server, is stored as sent.
        assertEquals("TERKIRIM", rows.single { it.namaResponden == "Eko" }.statusKirim)

        // A failed download is reported
        fetch = { reply("db down", 500) }
        val failed = repo.fullSyncAllSessions("7").getOrThrow()
        assertFalse(failed.success)
        // The Result is still a success; the failure shows in the false flag and in the error
        // appended at the end of the message.
        assertTrue(failed.message, failed.message!!.endsWith("Download Error: Server returned error: 500 db down"))
        // No local row is removed when the download fails.
        assertEquals(5, repo.getHistory().size)
    }

    @Test
    fun deleteRemovesLocalDataOnlyAfterTheServerConfirms(): Unit = runBlocking {
        val foto = File(TestSupport.context.cacheDir, "hapus.jpg").apply { writeBytes(byteArrayOf(1)) }
        val id = save(session("Fajar", status = "TERKIRIM", serverId = 70,
            jawaban = JSONArray().put(JSONObject().put("jawaban", foto.path)).put(JSONObject().put("jawaban", "http://x/y.jpg")).toString()))

        // Without a server id nothing is sent
        assertTrue(repo.deleteSessionOnServer(id, 0, "7", "Fajar", -6.2, 106.8).isFailure)
        assertTrue(calls.isEmpty())

        pendataan = { reply("""{"success":false,"message":"Tidak diizinkan"}""") }
        // A success:false reply has its server message prefixed, and both the photo file and the
        // row are kept.
        assertEquals("Sinkron delete gagal: Tidak diizinkan",
            repo.deleteSessionOnServer(id, 70, "7", "Fajar", -6.2, 106.8).exceptionOrNull()?.message)
        assertTrue(foto.isFile)
        assertEquals("Fajar", stored(id).namaResponden)

        pendataan = { reply("""{"success":true,"message":"Terhapus"}""") }
        assertEquals("Terhapus", repo.deleteSessionOnServer(id, 70, "7", "Fajar", -6.2, 106.8).getOrThrow().message)
        // Only after the server confirms are the cached photo file and the row removed.
        assertFalse(foto.exists())
        assertNull(repo.getSessionById(id))
        // The delete request names the session by server id, user, respondent name and start
        // point.
        assertEquals(listOf("delete", "70", "7", "Fajar", "-6.2"),
            listOf("action", "session_id", "user_id", "nama_responden", "first_lat").map { calls.last()[it] })
    }

    @Test
    fun repairFindsTheServerIdByExactNameAndStartPoint(): Unit = runBlocking {
        // The candidates differ in name or by a latitude 0.0000001 away; 82 and 83 both match
        // exactly, and 82, listed first, is the one stored.
        pendataan = {
            sessionsReply(
                serverSession(80, "Gita", lat = -6.2500001),
                serverSession(81, "Gita Lestari", lat = -6.25),
                serverSession(82, "Gita", lat = -6.25),
                serverSession(83, "Gita", lat = -6.25)
            )
        }
        val gita = save(session("Gita", status = "TERKIRIM", lat = -6.25))
        val repaired = repo.repairServerSessionId(gita, "7", "Gita", -6.25, 106.8)
        assertEquals("Server session_id berhasil diperbaiki: 82", repaired.getOrThrow().message)
        assertEquals(82L, stored(gita).serverSessionId)
        // A repair makes a single fetch_sessions call and sends no update.
        assertEquals("fetch_sessions" to "7", calls.single().let { it["action"] to it["user_id"] })

        val hadi = save(session("Hadi", status = "TERKIRIM", lat = -6.4))
        assertEquals("Tidak ditemukan session_id server yang cocok untuk sesi ini",
            repo.repairServerSessionId(hadi, "7", "Hadi", -6.4, 106.8).exceptionOrNull()?.message)
        // When nothing matches, the stored id stays at 0.
        assertEquals(0L, stored(hadi).serverSessionId)
    }
}
