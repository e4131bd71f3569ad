/*
 * Shows tracking sessions in a RecyclerView, one row per session with respondent, survey, send
 * status, duration and start date, and reports taps through onItemClicked. submitList replaces the
 * whole backing list and redraws every row. Each view holder fills its views in bind, turning the
 * seconds count into short Indonesian text and the stored start-time string into a relative day
 * label or a formatted date.
 */
package com.lannotra.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.R
import com.lannotra.app.data.local.TrackingSessionEntity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class HistoryAdapter(
    private val onItemClicked: (TrackingSessionEntity) -> Unit
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    private val items = ArrayList<TrackingSessionEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Copies the elements into items, so later changes to the caller's list only show after the
     * next submitList; every row is rebound because notifyDataSetChanged gives no per-item diff.
     */
    fun submitList(list: List<TrackingSessionEntity>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val responder = view.findViewById<TextView>(R.id.textHistoryName)
        private val survey = view.findViewById<TextView>(R.id.textHistorySurvey)
        private val status = view.findViewById<TextView>(R.id.textHistoryStatus)
        /**
         * This lookup is nullable because the layout may lack the chip; the styling below is then
         * skipped, while the plain status text is still set.
         */
        private val statusChip = view.findViewById<com.google.android.material.chip.Chip?>(R.id.statusChip)
        private val duration = view.findViewById<TextView>(R.id.textDuration)
        private val dateText = view.findViewById<TextView>(R.id.textDate)

        fun bind(item: TrackingSessionEntity) {
            responder.text = item.namaResponden
            survey.text = item.namaSurvei
            status.text = item.statusKirim

            statusChip?.let {
                when {
                    // Only TERKIRIM, in any letter case, counts as sent; every other value,
                    // including an empty one, gets the unsent label and primary colours.
                    item.statusKirim.equals("TERKIRIM", ignoreCase = true) -> {
                        it.text = "Terkirim"
                        it.chipBackgroundColor = ContextCompat.getColorStateList(it.context, R.color.successContainer)
                        it.chipStrokeColor = ContextCompat.getColorStateList(it.context, R.color.success)
                        it.setTextColor(ContextCompat.getColor(it.context, R.color.success))
                    }
                    else -> {
                        it.text = "Belum terkirim"
                        it.chipBackgroundColor = ContextCompat.getColorStateList(it.context, R.color.primaryContainer)
                        it.chipStrokeColor = ContextCompat.getColorStateList(it.context, R.color.primary)
                        it.setTextColor(ContextCompat.getColor(it.context, R.color.primary))
                    }
                }
            }

            duration.text = formatDuration(item.durasiDetik)
            dateText.text = formatDate(item.waktuMulai)

            // Each bind sets a new listener, which replaces the one left from the row's previous
            // item when the holder is recycled.
            itemView.setOnClickListener {
                onItemClicked(item)
            }
        }

        /**
         * Under a minute shows seconds, and whole minutes drop the seconds: 45 gives 45s, 120
         * gives 2 menit, and 125 gives 2 m 5s (125 / 60 = 2, 125 % 60 = 5); zero and negatives
         * give 0 menit.
         */
        private fun formatDuration(durasiDetik: Long): String {
            return when {
                durasiDetik <= 0L -> "0 menit"
                durasiDetik < 60L -> "${durasiDetik}s"
                else -> {
                    val menit = durasiDetik / 60L
                    val detik = durasiDetik % 60L
                    if (detik == 0L) {
                        "$menit menit"
                    } else {
                        "$menit m ${detik}s"
                    }
                }
            }
        }

        // Tries ISO-8601 (UTC), then Date.toString() output, then a plain local timestamp.
        private fun parseSessionDate(value: String): Date? {
            // runCatching turns any other exception from the formatters into null, the same result
            // as when all three patterns fail.
            return kotlin.runCatching {
                val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                    // The Z is matched only as literal text, so the zone has to be fixed to UTC
                    // explicitly.
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                try {
                    isoFormat.parse(value)
                } catch (_: ParseException) {
                    try {
                        SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value)
                    } catch (_: ParseException) {
                        try {
                            // No zone is set here, so this pattern is read in the device's default
                            // time zone.
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("id", "ID")).parse(value)
                        } catch (_: ParseException) {
                            null
                        }
                    }
                }
            }.getOrNull()
        }

        private fun formatDate(waktuMulai: String): String {
            // A null here means no pattern matched, and the elvis operator at the end then returns
            // the fallback text.
            val date = parseSessionDate(waktuMulai)
            return date?.let {
                // Comparing year and day-of-year with today and with today minus one day also
                // works across the year change; for example, 31 December seen on 1 January gives
                // Kemarin.
                val calendar = java.util.Calendar.getInstance().apply { time = it }
                val today = java.util.Calendar.getInstance()
                val yesterday = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DATE, -1) }
                val sameDay = calendar.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR) &&
                    calendar.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR)
                val isYesterday = calendar.get(java.util.Calendar.YEAR) == yesterday.get(java.util.Calendar.YEAR) &&
                    calendar.get(java.util.Calendar.DAY_OF_YEAR) == yesterday.get(java.util.Calendar.DAY_OF_YEAR)
                when {
                    sameDay -> "Hari ini"
                    isYesterday -> "Kemarin"
                    else -> SimpleDateFormat("dd MMM yyyy", Locale("id", "ID")).format(it)
                }
            } ?: "Tanggal tidak tertera"
        }
    }
}
