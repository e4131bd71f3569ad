/*
 * Binds a mutable list of QuestionItem answers into recycled cards and writes each edit straight
 * back into the item it came from, then reports the item and its current adapter position through
 * onAnswerChanged. Photo taps go out through onPhotoClicked, and the roster button starts
 * RosterEditorActivity for a result coded by position. Because holders are reused, every bind
 * first removes the text watcher and radio group that the previous bind attached.
 */
package com.lannotra.app.ui.history

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.databinding.ItemQuestionEditBinding
import com.lannotra.app.util.normalizedDecimalInput
import java.io.File
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONArray

/**
 * One card per answer: free text or numbers in editAnswer, choice buttons for items with options,
 * the photo panel for "gambar" questions and a roster button for items with roster rows.
 */
class QuestionEditAdapter(
    private val items: MutableList<QuestionItem>,
    private val rawRosterQuestions: List<String>,
    private val onAnswerChanged: (Int, QuestionItem) -> Unit,
    private val onPhotoClicked: (Int) -> Unit
) : RecyclerView.Adapter<QuestionEditAdapter.VH>() {

    class VH(val binding: ItemQuestionEditBinding) : RecyclerView.ViewHolder(binding.root) {
        val editAnswer: EditText = binding.editAnswer
        val textQuestion: TextView = binding.textQuestion
        // What the previous bind added, removed again before this holder shows another item
        var watcher: TextWatcher? = null
        var choices: RadioGroup? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemQuestionEditBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        val b = holder.binding
        holder.textQuestion.text = item.question
        holder.textQuestion.error = null
        holder.editAnswer.error = null
        // Removed before setText below; otherwise restoring this item's answer would fire the old
        // item's watcher and overwrite that item's answer.
        holder.watcher?.let { holder.editAnswer.removeTextChangedListener(it) }
        holder.watcher = null
        // The radio group is built anew for each bind and added to questionContent, so the
        // previous one must go or the card would show two sets of choices.
        holder.choices?.let { b.questionContent.removeView(it) }
        holder.choices = null

        // Photo questions are told apart as InterviewActivity does: the prompt is "gambar"
        val isPhoto = item.question.trim().equals("gambar", ignoreCase = true)
        b.photoAnswerPanel.visibility = if (isPhoto) View.VISIBLE else View.GONE
        // Items with options hide the text field and show buttons instead.
        holder.editAnswer.visibility = if (!isPhoto && item.options.isEmpty()) View.VISIBLE else View.GONE
        when {
            isPhoto -> {
                showPhoto(b.photoPreview, item.answer)
                // The position is read at click time, since it can shift after the list changes.
                b.buttonPhotoAction.setOnClickListener { onPhotoClicked(holder.bindingAdapterPosition) }
            }
            item.options.isNotEmpty() -> {
                val group = RadioGroup(b.root.context).apply {
                    item.options.forEach { option ->
                        addView(RadioButton(context).apply {
                            id = View.generateViewId()
                            text = option
                            // Set while building and before the listener exists, so restoring the
                            // saved answer reports no change.
                            isChecked = item.answer == option
                        })
                    }
                    setOnCheckedChangeListener { radios, checkedId ->
                        item.answer = radios.findViewById<RadioButton>(checkedId)?.text?.toString().orEmpty()
                        onAnswerChanged(holder.bindingAdapterPosition, item)
                    }
                }
                // Placed directly after the question text.
                b.questionContent.addView(group, b.questionContent.indexOfChild(holder.textQuestion) + 1)
                holder.choices = group
            }
            else -> {
                // Decimal wins over integer when both flags are set.
                holder.editAnswer.inputType = when {
                    item.decimal -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    item.integer -> InputType.TYPE_CLASS_NUMBER
                    else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                }
                // Set before the new watcher is attached, so filling the field does not count as
                // an edit.
                holder.editAnswer.setText(item.answer)
                holder.watcher = holder.editAnswer.doAfterTextChanged {
                    // Decimal answers are stored as InterviewActivity stores them: "40,5" becomes "40.5"
                    val text = it?.toString().orEmpty()
                    item.answer = if (item.decimal) text.trim().normalizedDecimalInput() else text
                    onAnswerChanged(holder.bindingAdapterPosition, item)
                }
            }
        }

        // Shown only for items that carry roster rows; the full roster question list travels with
        // the intent.
        b.buttonEditRoster.visibility = if (item.rosterJson != null) View.VISIBLE else View.GONE
        b.buttonEditRoster.setOnClickListener {
            val context = b.root.context
            val intent = Intent(context, RosterEditorActivity::class.java)
                .putExtra("rosterJson", item.rosterJson)
                .putExtra("rosterQuestionsJson", JSONArray(rawRosterQuestions).toString())
            // EditSessionActivity.onActivityResult maps 1000 + position back to this item
            (context as Activity).startActivityForResult(intent, 1000 + holder.bindingAdapterPosition)
        }
    }

    /**
     * The tag records which answer the view should show, starting from the gallery placeholder.
     */
    private fun showPhoto(view: ImageView, answer: String) {
        view.tag = answer
        view.setImageResource(android.R.drawable.ic_menu_gallery)
        if (answer.startsWith("http", ignoreCase = true)) {
            // Network reads stay off the main thread; a view rebound to another answer meanwhile
            // keeps its own picture.
            thread {
                val bitmap = runCatching { URL(answer).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
                // Example: a holder rebound from answer A to answer B before A's download finishes
                // has tag B, so A's picture is dropped; a failed download leaves the placeholder.
                if (bitmap != null) view.post { if (view.tag == answer) view.setImageBitmap(bitmap) }
            }
        } else if (answer.isNotBlank()) {
            // Any other non-blank answer is read as a local file path, and a blank answer keeps
            // the placeholder.
            view.setImageURI(Uri.fromFile(File(answer)))
        }
    }
}
