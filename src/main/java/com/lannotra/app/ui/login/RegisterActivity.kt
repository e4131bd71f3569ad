/*
 * Runs the registration form. Eight text fields are read in a fixed order and passed by position
 * to RegisterViewModel.register, after a check that none is blank. Three collectors mirror the
 * loading state onto the progress bar and button, show each non-null message as a long toast, and
 * finish the activity once registration succeeds, which returns to the login screen beneath it.
 * The view model comes from the same factory and AppModule providers that the login screen uses.
 */
package com.lannotra.app.ui.login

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
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RegisterActivity : AppCompatActivity() {

    private lateinit var viewModel: RegisterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(AppModule.provideRepository(this), AppModule.providePreferences(this))
        ).get(RegisterViewModel::class.java)

        // In the order RegisterViewModel.register takes them
        val inputs = listOf(
            R.id.inputFullName, R.id.inputEmail, R.id.inputUsernameNew, R.id.inputPassword,
            R.id.inputPhone, R.id.inputNIK, R.id.inputIDSOBAT, R.id.inputPosition
        ).map { findViewById<EditText>(it) }
        val buttonRegister = findViewById<Button>(R.id.buttonRegister)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        buttonRegister.setOnClickListener {
            val values = inputs.map { it.text.toString() }
            // One blank field rejects the whole form, and a field holding only spaces counts as
            // blank.
            if (values.any { it.isBlank() }) {
                Toast.makeText(this, "Semua kolom wajib diisi", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Each index follows the order of the id list above, so reordering that list without
            // changing this call would send, for example, the email as the full name.
            viewModel.register(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7])
        }

        // The login screen is still below this one in the task
        findViewById<View>(R.id.buttonLoginLink).setOnClickListener { finish() }

        lifecycleScope.launch {
            viewModel.isLoading.collectLatest { loading ->
                progressBar.visibility = if (loading) View.VISIBLE else View.GONE
                buttonRegister.isEnabled = !loading
            }
        }
        lifecycleScope.launch {
            viewModel.message.collectLatest { messageText ->
                if (messageText != null) {
                    // The success text is shown through this toast too, just before the registered
                    // collector finishes the screen.
                    Toast.makeText(this@RegisterActivity, messageText, Toast.LENGTH_LONG).show()
                }
            }
        }
        lifecycleScope.launch {
            viewModel.registered.collectLatest { registered ->
                if (registered) finish()
            }
        }
    }
}
