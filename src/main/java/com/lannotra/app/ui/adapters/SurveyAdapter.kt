/*
 * Lists surveys in a RecyclerView with the survey name as the title and a code line below it, and
 * passes the tapped survey to onItemClicked. submitList copies the new list over the old one and
 * redraws every row.
 */
package com.lannotra.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.R
import java.util.ArrayList

class SurveyAdapter(
    private val onItemClicked: (com.lannotra.app.data.local.SurveyEntity) -> Unit
) : RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder>() {

    private val items = ArrayList<com.lannotra.app.data.local.SurveyEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_survey, parent, false)
        return SurveyViewHolder(view)
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun submitList(list: List<com.lannotra.app.data.local.SurveyEntity>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class SurveyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.textSurveyTitle)
        private val code = view.findViewById<TextView>(R.id.textSurveyCode)

        fun bind(item: com.lannotra.app.data.local.SurveyEntity) {
            title.text = item.namaSurvei
            // A blank roster (empty or only whitespace) shows just the survey code; otherwise the
            // roster is appended, for example code S01 with roster A shows "S01 - Roster: A".
            code.text = if (item.roster.isBlank()) item.kodeSurvei else "${item.kodeSurvei} - Roster: ${item.roster}"
            // Rebinding a recycled holder replaces the listener, so a tap reports the item the row
            // currently shows.
            itemView.setOnClickListener { onItemClicked(item) }
        }
    }
}
