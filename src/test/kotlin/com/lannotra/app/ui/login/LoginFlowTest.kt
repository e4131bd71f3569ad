/*
 * Drives the login, registration and logout screens under Robolectric against a scripted server
 * that records every request's path and form fields. setUp empties the app state and starts the
 * server. Each test opens activities, types, clicks and polls the main looper with
 * TestSupport.waitFor, then checks toasts, started intents, the recorded requests and the saved
 * session. A latch holds back the correct login's reply so the progress bar can be seen while the
 * request is still open. tearDown releases that latch before shutting the server down.
 */
package com.lannotra.app.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lannotra.app.LannotraApp
import com.lannotra.app.R
import com.lannotra.app.TestSupport
import com.lannotra.app.TestSupport.form
import com.lannotra.app.ui.dashboard.DashboardActivity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Register, log in (or skip the form) and log out. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private lateinit var server: MockWebServer
    /** Path and form fields of every request, in order. */
    private val calls = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    /**
     * The test counts this down after it sees the progress bar, and tearDown counts it down again;
     * a second countDown on an opened latch has no effect.
     */
    private val loginGate = CountDownLatch(1)

    @Before
    fun setUp() {
        // Each test starts with no saved session, which the isLoggedIn checks and the relaunch
        // that skips the form depend on.
        TestSupport.resetApp()
        server = TestSupport.startServer { request ->
            val form = request.form()
            // The call is recorded before the reply is built, so it counts even while its reply
            // waits on the latch. The server's threads add to calls while the test thread reads
            // it, hence the copy-on-write list.
            calls += request.path.orEmpty() to form
            // Any other path gets 404 with "{}". Only username budi with password rahasia
            // succeeds; any other pair gets 401 and the error message.
            when (request.path) {
                "/login.php" -> if (form["username"] == "budi" && form["password"] == "rahasia") {
                    // Held until the test has seen the progress bar
                    loginGate.await(10, TimeUnit.SECONDS)
                    TestSupport.reply("""{"token":"tok-9","user_id":"7","id":"7","name":"Budi Santoso","username":"budi"}""")
                } else {
                    TestSupport.reply("""{"error":"Username atau password salah"}""", 401)
                }
                "/register.php" -> if (form["UsernameBaru"] == "admin") {
                    TestSupport.reply("""{"success":false,"message":"Username sudah digunakan"}""")
                } else {
                    TestSupport.reply("""{"success":true,"message":"Pendaftaran berhasil, silakan login","user_id":12}""")
                }
                else -> TestSupport.reply("{}", 404)
            }
        }
    }

    @After
    fun tearDown() {
        // Released first so that a test failing before its own countDown does not leave a server
        // thread blocked on the latch.
        loginGate.countDown()
        server.shutdown()
    }

    /**
     * Blocks the test thread for the current value of the saved session flow.
     */
    private fun session() = runBlocking { LannotraApp.instance.preferences.sessionData.first() }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * performClick returns true only when a click listener ran, so a button with no listener fails
     * here.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private fun openLogin(): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The login screen reads the saved session before it shows the form, so the button may
        // appear only after the looper has run.
        TestSupport.waitFor { login.findViewById<View>(R.id.buttonLogin) != null }
        return login
    }

    @Test
    fun registerFromLoginScreenThenBackToLogin() {
        val login = openLogin()
        login.click(R.id.buttonRegisterLink)
        // nextStartedActivity takes the intent off the shadow's queue, so later checks see only
        // newer starts.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component?.className)
        // Robolectric does not start the next activity itself, so the test builds it from the
        // captured intent.
        val register = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()

        val fields = linkedMapOf(
            R.id.inputFullName to "Siti Aminah", R.id.inputEmail to "siti@example.com",
            R.id.inputUsernameNew to "admin", R.id.inputPassword to "sandi123",
            R.id.inputPhone to "081234567890", R.id.inputNIK to "3201010101010001",
            R.id.inputIDSOBAT to "SB-001", R.id.inputPosition to "Mitra Statistik"
        )
        // One empty field: refused before any request
        fields.forEach { (id, text) -> register.type(id, if (id == R.id.inputNIK) "" else text) }
        register.click(R.id.buttonRegister)
        // Checked without waiting: the empty-field refusal happens within the click.
        assertEquals("Semua kolom wajib diisi", ShadowToast.getTextOfLatestToast())
        assertTrue(calls.isEmpty())

        // A taken username: the server's message, and the form stays
        fields.forEach { (id, text) -> register.type(id, text) }
        register.click(R.id.buttonRegister)
        // The toast comes after the request returns on another thread, so the looper is polled
        // until it shows.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Username sudah digunakan" }
        assertFalse(register.isFinishing)

        register.type(R.id.inputUsernameNew, "siti")
        register.click(R.id.buttonRegister)
        TestSupport.waitFor { register.isFinishing }
        assertEquals("Pendaftaran berhasil, silakan login", ShadowToast.getTextOfLatestToast())
        // The last recorded call must be the second register request.
        val (path, form) = calls.last()
        assertEquals("/register.php", path)
        // The form goes out under the server's own key names, and UsernameLama is sent empty here.
        assertEquals(
            mapOf(
                "NamaLengkap" to "Siti Aminah", "UsernameBaru" to "siti", "Email" to "siti@example.com",
                "password" to "sandi123", "NoHP" to "081234567890", "NIK" to "3201010101010001",
                "IDSOBAT" to "SB-001", "Jabatan" to "Mitra Statistik", "UsernameLama" to ""
            ),
            form
        )
        // Registering does not log in
        assertFalse(session().isLoggedIn)

        // The login link goes back without registering
        val again = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // No waiting is needed, because the link finishes the activity within the click.
        again.click(R.id.buttonLoginLink)
        assertTrue(again.isFinishing)
    }

    @Test
    fun loginSavesSessionOpensDashboardAndIsSkippedNextTime() {
        val login = openLogin()
        val progress = login.findViewById<View>(R.id.progressBar)
        assertEquals(View.GONE, progress.visibility)

        // Empty password: refused before any request
        login.type(R.id.inputUsername, "budi")
        login.click(R.id.buttonLogin)
        assertEquals("Username dan password wajib diisi", ShadowToast.getTextOfLatestToast())
        assertTrue(calls.isEmpty())

        // A refused login shows the server's message and stays on the form
        login.type(R.id.inputPassword, "salah")
        login.click(R.id.buttonLogin)
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Username atau password salah" }
        // peek leaves the queue as it is; null means the refused login opened nothing.
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertFalse(session().isLoggedIn)

        login.type(R.id.inputPassword, "rahasia")
        login.click(R.id.buttonLogin)
        // The server holds this reply on loginGate, so the progress bar is seen mid-request; the
        // countDown below lets the reply through.
        TestSupport.waitFor { progress.visibility == View.VISIBLE }
        loginGate.countDown()
        TestSupport.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertTrue(login.isFinishing)
        assertEquals(mapOf("username" to "budi", "password" to "rahasia"), calls.last().second)
        with(session()) {
            // tok-9 and the name come from the reply body, so the saved session must hold the
            // server's values.
            assertEquals(listOf("tok-9", "7", "budi", "Budi Santoso", true), listOf(token, userId, username, name, isLoggedIn))
        }

        // Launched again: the saved session skips the form
        val requestsSoFar = calls.size
        val relaunch = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        TestSupport.waitFor { shadowOf(relaunch).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(relaunch).nextStartedActivity.component?.className)
        assertTrue(relaunch.isFinishing)
        // The relaunch never shows the form: no button exists, and the unchanged call count shows
        // that no request was sent.
        assertNull(relaunch.findViewById<View>(R.id.buttonLogin))
        assertEquals(requestsSoFar, calls.size)
    }

    @Test
    fun logoutNeedsTheShownCode() {
        // Saves a session directly, without a request, so calls stays empty for the whole test.
        TestSupport.logIn()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.click(R.id.buttonLogout)
        // A condition that is already true just idles the main looper once.
        TestSupport.waitFor { true } // runs the dialog's show listener
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val code = dialog.findViewById<TextView>(R.id.textLogoutCode)!!.text.toString()
        // A three-digit code with no leading zero, 100 to 999.
        assertTrue(code.matches(Regex("[1-9][0-9]{2}")))
        val input = dialog.findViewById<EditText>(R.id.inputLogoutCode)!!

        // A wrong code keeps the dialog and the session
        input.setText(if (code == "123") "124" else "123")
        // The wrong code typed above is 124 when the shown code is 123 and 123 otherwise, so it
        // never matches.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { true }
        assertTrue(dialog.isShowing)
        assertEquals("Kode tidak sesuai", input.error?.toString())
        assertNull(shadowOf(dashboard).peekNextStartedActivity())
        assertTrue(session().isLoggedIn)

        input.setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { shadowOf(dashboard).peekNextStartedActivity() != null }
        assertFalse(dialog.isShowing)
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        // The flags must be exactly these two, so the login screen starts a fresh task with
        // nothing behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        assertTrue(dashboard.isFinishing)
        // Logging out empties the token as well as the logged-in flag.
        assertEquals("", session().token)
        assertFalse(session().isLoggedIn)
        // Logout happens only on the device; no request reached the server.
        assertTrue(calls.isEmpty())
    }
}
