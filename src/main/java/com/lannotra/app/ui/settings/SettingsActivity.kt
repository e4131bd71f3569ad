/*
 * Shows the user's name and a snapshot of device information. The name comes from the session flow
 * in the app-wide preferences and keeps updating while the screen is started. The app version,
 * Android release, manufacturer and model, GPS state and network availability are read once in
 * onCreate. The GPS and internet texts are not refreshed afterwards, so they describe the moment
 * the screen was created.
 */
package com.lannotra.app.ui.settings

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lannotra.app.R
import com.lannotra.app.LannotraApp
import com.lannotra.app.util.isNetworkAvailable
import kotlinx.coroutines.launch

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val textName = findViewById<TextView>(R.id.textSettingName)
        val textVersion = findViewById<TextView>(R.id.textSettingAppVersion)
        val textAndroid = findViewById<TextView>(R.id.textSettingAndroidVersion)
        val textModel = findViewById<TextView>(R.id.textSettingDeviceModel)
        val textGps = findViewById<TextView>(R.id.textSettingGpsStatus)
        val textInternet = findViewById<TextView>(R.id.textSettingInternetStatus)

        lifecycleScope.launch {
            // Collection starts each time the activity reaches STARTED and is cancelled on stop,
            // so the name is not updated while the screen is hidden.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                LannotraApp.instance.preferences.sessionData.collect { session ->
                    textName.text = session.name
                }
            }
        }

        // App version (hardcoded)
        textVersion.text = "4.0"

        // Android version
        textAndroid.text = "Android ${Build.VERSION.RELEASE}"

        // Device model
        textModel.text = "${Build.MANUFACTURER} ${Build.MODEL}"

        // GPS status
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so network-based location being on still shows Mati.
        textGps.text = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) "Aktif" else "Mati"

        // Internet status
        textInternet.text = if (isNetworkAvailable(this)) "Tersedia" else "Tidak tersedia"
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        })
    }
}
