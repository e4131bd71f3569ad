/*
 * Decides between the dashboard and a login form. onCreate builds LoginViewModel with the shared
 * repository and preferences, then asks it in a coroutine whether a session is already saved. Only
 * when none is does showForm inflate the layout, wire the login and register buttons and start
 * three collectors on the loading, message and loggedIn flows. A true loggedIn, like a saved
 * session, opens DashboardActivity and finishes this activity, so Back does not return here. The
 * content view is set only on the form path, so the dashboard path never shows the form.
 */
package com.lannotra.app.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lannotra.app.R
import com.lannotra.app.di.AppModule
import com.lannotra.app.di.ViewModelFactory
import com.lannotra.app.ui.dashboard.DashboardActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(AppModule.provideRepository(this), AppModule.providePreferences(this))
        ).get(LoginViewModel::class.java)

        // The check suspends on a preferences read, so the window stays empty until it completes;
        // LaunchApp waits for content or isFinishing for this reason.
        lifecycleScope.launch {
            // A saved logged-in session skips the form.
            if (viewModel.isLoggedIn()) openDashboard() else showForm()
        }
    }

    private fun showForm() {
        setContentView(R.layout.activity_login)

        val inputUsername = findViewById<EditText>(R.id.inputUsername)
        val inputPassword = findViewById<EditText>(R.id.inputPassword)
        val buttonLogin = findViewById<Button>(R.id.buttonLogin)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        buttonLogin.setOnClickListener {
            val username = inputUsername.text.toString()
            val password = inputPassword.text.toString()
            // Fields are not trimmed, so input made only of spaces counts as blank and no request
            // is made.
            if (username.isBlank() || password.isBlank()) {
                Toast.makeText(this, "Username dan password wajib diisi", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            viewModel.login(username, password)
        }

        findViewById<View>(R.id.buttonRegisterLink).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        lifecycleScope.launch {
            viewModel.isLoading.collectLatest { loading ->
                progressBar.visibility = if (loading) View.VISIBLE else View.GONE
                buttonLogin.isEnabled = !loading
            }
        }
        lifecycleScope.launch {
            // The message flow keeps its last value, so each new collector starts with the most
            // recent error, not only errors raised after it subscribed.
            viewModel.message.collectLatest { messageText ->
                if (messageText != null) {
                    Toast.makeText(this@LoginActivity, messageText, Toast.LENGTH_LONG).show()
                }
            }
        }
        lifecycleScope.launch {
            viewModel.loggedIn.collectLatest { loggedIn ->
                if (loggedIn) openDashboard()
            }
        }
    }

    private fun openDashboard() {
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }
}
