package com.lannotra.app.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.databinding.ItemRosterRowBinding
import com.lannotra.app.util.parseQuestionInputSpec

/**
 * One card per roster row with one field per roster question; typing writes straight into the
 * row's list, which RosterEditorActivity saves.
 */
class RosterRowAdapter(
    private val rows: MutableList<MutableList<String>>,
    private val rosterQuestions: List<String>
) : RecyclerView.Adapter<RosterRowAdapter.VH>() {

    class VH(val binding: ItemRosterRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemRosterRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val row = rows[position]
        // A row shorter than the questions gets empty cells so every field has one to write to
        while (row.size < rosterQuestions.size) row.add("")
        // Rebuilt on every bind, so no watcher of a row shown earlier by this holder survives
        val container = holder.binding.rowContainer
        container.removeAllViews()
        row.indices.forEach { index ->
            container.addView(EditText(container.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The prompt is the part before the options, as InterviewActivity shows it
                hint = rosterQuestions.getOrNull(index)?.let { parseQuestionInputSpec(it.substringBefore("_")).prompt }
                    ?: "Kolom ${index + 1}"
                setText(row[index])
                doAfterTextChanged { row[index] = it?.toString().orEmpty() }
            })
        }
        holder.binding.buttonRemoveRow.setOnClickListener {
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) {
                rows.removeAt(current)
                notifyItemRemoved(current)
            }
        }
    }
}
