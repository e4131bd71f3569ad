/*
 * Builds a screen of link buttons from a JSON string held in preferences. onCreate gets the
 * preferences through AppModuleCompat and collects moreButtonsJson, and each emitted string goes
 * to renderButtons. renderButtons clears the container and rebuilds it from the parsed MoreButton
 * items, one button per item. Each button opens its url with an ACTION_VIEW intent. The container
 * must be assigned in onCreate before any rendering happens.
 */
package com.lannotra.app.ui.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lannotra.app.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Layar "More" dinamis: tombol-tombol diambil dari preferences (moreButtonsJson).
 */
class MoreActivity : AppCompatActivity() {

    private lateinit var container: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)

        container = findViewById(R.id.moreButtonsContainer)

        val prefs = AppModuleCompat.providePreferences(this)

        lifecycleScope.launch {
            // Every new JSON value triggers a full rebuild, and collection runs until the
            // lifecycle scope ends when the activity is destroyed.
            prefs.moreButtonsJson.collectLatest { json ->
                renderButtons(json)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun renderButtons(json: String) {
        container.removeAllViews()

        val type = object : TypeToken<List<MoreButton>>() {}.type
        // Malformed JSON and empty input both land in the catch: a null result makes the !! throw.
        // Either way the list becomes empty.
        val list: List<MoreButton> = try {
            Gson().fromJson<List<MoreButton>>(json, type)!!
        } catch (e: Exception) {
            emptyList()
        }

        // An empty or unparseable list shows a single hint text instead of buttons.
        if (list.isEmpty()) {
            val emptyText = TextView(this).apply {
                text = "Tidak ada menu tambahan. Tekan Sinkronisasi Survey untuk memuat."
                setTextColor(ContextCompat.getColor(this@MoreActivity, R.color.textSecondary))
            }
            container.addView(emptyText)
            return
        }

        list.forEachIndexed { index, item ->
            val btn = MaterialButton(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
                }
                text = item.label
                isAllCaps = false
                // Styling alternates by position: even indexes (0, 2, …) get a surface background
                // with primary text, and odd indexes get a primary background with onPrimary text.
                setTextColor(ContextCompat.getColor(this@MoreActivity,
                    if (index % 2 == 0) R.color.textPrimary else R.color.onPrimary))
                backgroundTintList = ContextCompat.getColorStateList(this@MoreActivity,
                    if (index % 2 == 0) R.color.surface else R.color.primary)
                setOnClickListener {
                    // If the url cannot be parsed or no app handles the intent, the exception is
                    // swallowed and the tap does nothing.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.url))
                        startActivity(intent)
                    } catch (_: Exception) {}
                }
            }
            container.addView(btn)
        }
    }

    /**
     * Gson fills these fields from the keys label and url in each JSON object.
     */
    data class MoreButton(val label: String, val url: String)
}
