/*
 * Shows a dashboard with the user's name, pending and sent counts and a sync button, and routes to
 * the interview, survey list, history, settings and more screens. onCreate builds
 * DashboardViewModel through ViewModelFactory from the repository and preferences that AppModule
 * provides. It then starts one lifecycleScope collector per view-model flow to write values into
 * the views. Button clicks either start activities or call the view model's syncNow and logout,
 * and onResume calls refresh each time the screen returns to the foreground.
 */
package com.lannotra.app.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lannotra.app.R
import com.lannotra.app.di.AppModule
import com.lannotra.app.di.ViewModelFactory
import com.lannotra.app.ui.history.HistoryActivity
import com.lannotra.app.ui.interview.InterviewActivity
import com.lannotra.app.ui.login.LoginActivity
import com.lannotra.app.ui.settings.MoreActivity
import com.lannotra.app.ui.settings.SettingsActivity
import com.lannotra.app.ui.survey.SurveyListActivity
import com.lannotra.app.util.isNetworkAvailable
import java.security.SecureRandom
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class DashboardActivity : AppCompatActivity() {

    private lateinit var viewModel: DashboardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val repository = AppModule.provideRepository(this)
        val preferences = AppModule.providePreferences(this)
        // ViewModelProvider scoped to this activity returns the same DashboardViewModel after a
        // configuration change, so the collectors below reattach to that existing instance.
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(repository, preferences)
        ).get(DashboardViewModel::class.java)

        val textName = findViewById<TextView>(R.id.textName)
        val textPending = findViewById<TextView>(R.id.textPendingCount)
        val textSent = findViewById<TextView>(R.id.textSentCount)
        val buttonStart = findViewById<Button>(R.id.buttonStartSurvey)
        val buttonHistory = findViewById<Button>(R.id.buttonHistory)
        val buttonSync = findViewById<Button>(R.id.buttonSync)
        val buttonSettings = findViewById<Button>(R.id.buttonSettings)
        val buttonMore = findViewById<Button>(R.id.buttonMore)
        val buttonLogout = findViewById<Button>(R.id.buttonLogout)

        // Each flow needs its own coroutine because collectLatest does not return while its flow
        // stays active, so a second collection in the same launch would never start; all of them
        // are cancelled with the activity's lifecycle.
        lifecycleScope.launch {
            viewModel.name.collectLatest { name ->
                textName.text = "Petugas: $name"
            }
        }
        lifecycleScope.launch {
            viewModel.pendingCount.collectLatest { count ->
                textPending.text = count.toString()
            }
        }
        lifecycleScope.launch {
            viewModel.sentCount.collectLatest { count ->
                textSent.text = count.toString()
            }
        }
        lifecycleScope.launch {
            // The button stays disabled while syncing is true, so it cannot be tapped again until
            // the flow emits false.
            viewModel.isSyncing.collectLatest { syncing ->
                buttonSync.isEnabled = !syncing
                buttonSync.text = if (syncing) "Sinkronisasi..." else "Sinkronisasi Survey"
            }
        }
        lifecycleScope.launch {
            // Null values produce no toast, and every toast that is shown is followed by a call to
            // messageShown on the view model.
            viewModel.message.collectLatest { messageText ->
                if (messageText != null) {
                    android.widget.Toast.makeText(this@DashboardActivity, messageText, android.widget.Toast.LENGTH_LONG).show()
                    viewModel.messageShown()
                }
            }
        }

        buttonStart.setOnClickListener {
            lifecycleScope.launch {
                // An ongoing session takes priority: the interview resumes with its id in the
                // "sessionId" extra and the survey list is skipped. Otherwise the list opens only
                // if at least one active survey exists, and with none a toast suggests syncing.
                val repository = AppModule.provideRepository(this@DashboardActivity)
                val ongoing = repository.getLatestOngoingSession()
                if (ongoing != null) {
                    val intent = Intent(this@DashboardActivity, InterviewActivity::class.java)
                    intent.putExtra("sessionId", ongoing.id)
                    startActivity(intent)
                    return@launch
                }
                val active = repository.getActiveSurveys()
                if (active.isEmpty()) {
                    android.widget.Toast.makeText(this@DashboardActivity, "Tidak ada survei aktif. Tekan Sinkronisasi Survey atau periksa status survei.", android.widget.Toast.LENGTH_LONG).show()
                } else {
                    val intent = Intent(this@DashboardActivity, SurveyListActivity::class.java)
                    startActivity(intent)
                }
            }
        }

        buttonHistory.setOnClickListener {
            val intent = Intent(this, HistoryActivity::class.java)
            startActivity(intent)
        }

        buttonSettings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        buttonMore.setOnClickListener {
            val intent = Intent(this, MoreActivity::class.java)
            startActivity(intent)
        }

        // Logout is confirmed by typing back a random three-digit code
        buttonLogout.setOnClickListener {
            val dialogView = layoutInflater.inflate(R.layout.dialog_logout, null)
            val inputCode = dialogView.findViewById<EditText>(R.id.inputLogoutCode)
            val textCode = dialogView.findViewById<TextView>(R.id.textLogoutCode)
            // nextInt(900) gives 0 to 899, and adding 100 shifts that to 100 to 999, so the code
            // always has three digits; 0 becomes 100 and 899 becomes 999.
            val code = SecureRandom().nextInt(900) + 100
            textCode.text = code.toString()

            val alertDialog = AlertDialog.Builder(this)
                .setView(dialogView)
                .setNegativeButton("Batal", null)
                .setPositiveButton("Logout", null)
                .create()

            // A listener set on the builder would dismiss the dialog on every click. Attaching it
            // to the positive button only once the dialog is shown keeps the dialog open when the
            // code is wrong.
            alertDialog.setOnShowListener {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    val entered = inputCode.text?.toString()
                    // The check is exact string equality, so an entry with spaces, such as " 123",
                    // does not match.
                    if (entered != code.toString()) {
                        inputCode.error = "Kode tidak sesuai"
                    } else {
                        alertDialog.dismiss()
                        // Navigation runs inside the callback passed to logout, so the login
                        // screen opens only if the view model invokes it. CLEAR_TASK with NEW_TASK
                        // starts login in a fresh task, and finishAffinity closes this activity
                        // and the ones below it.
                        viewModel.logout {
                            val intent = Intent(this, LoginActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            finishAffinity()
                        }
                    }
                }
            }

            alertDialog.show()
            alertDialog.window?.setBackgroundDrawableResource(R.drawable.dialog_logout_background)
        }

        buttonSync.setOnClickListener {
            // Sync is requested only when isNetworkAvailable reports a connection; otherwise a
            // short toast appears and the view model is not called.
            if (isNetworkAvailable(this)) {
                viewModel.syncNow()
            } else {
                android.widget.Toast.makeText(this, "Tidak ada koneksi internet", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on the first start right after onCreate and again after returning from any
        // screen opened here.
        viewModel.refresh()
    }
}
