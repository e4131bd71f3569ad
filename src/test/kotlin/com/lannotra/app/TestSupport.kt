package com.lannotra.app

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import org.robolectric.RuntimeEnvironment
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.dataStore
import com.lannotra.app.data.remote.RetrofitClient
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/** Shared test helpers: a scripted backend, a clean app state and waiting on the main looper. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Starts a scripted server for the backend and the sheet export and points the app at it. */
    fun startServer(handler: (RecordedRequest) -> MockResponse): MockWebServer {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handler(request)
        }
        server.start()
        RetrofitClient.baseUrl = server.url("/").toString()
        RetrofitClient.sheetHost = server.url("/").toString().trimEnd('/')
        return server
    }

    fun reply(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)

    /** The fields of a form-encoded request; multipart and empty bodies give an empty map. */
    fun RecordedRequest.form(): Map<String, String> {
        if (getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") != true) return emptyMap()
        return body.clone().readUtf8().split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    /** The database and the DataStore live for the whole JVM: empty them before each test. */
    fun resetApp() {
        AppDatabase::class.java.declaredFields.plus(
            AppDatabase.Companion::class.java.declaredFields
        ).filter { it.type == AppDatabase::class.java && java.lang.reflect.Modifier.isStatic(it.modifiers) }
            .forEach { it.isAccessible = true; (it.get(null) as AppDatabase?)?.close(); it.set(null, null) }
        runBlocking { context.dataStore.edit { it.clear() } }
        context.getSharedPreferences("lannotra_tracking_service", Context.MODE_PRIVATE).edit().clear().commit()
    }

    fun logIn(userId: String = "7", name: String = "Budi Santoso") = runBlocking {
        LannotraApp.instance.preferences.saveUser("token-1", userId, "budi", name)
    }

    /** Runs the main looper until [condition] holds; IO coroutines finish on their own threads meanwhile. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
