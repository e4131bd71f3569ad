/*
 * Copies the text of one input field into a single slot of a shared answers list on every change.
 */
package com.lannotra.app.ui.interview

import android.text.Editable
import android.text.TextWatcher
import com.lannotra.app.util.normalizedDecimalInput

class RowAnswerTextWatcher(
    private val rowAnswers: MutableList<String>,
    private val questionIndex: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The text is trimmed before it is normalized; null text is stored as an empty string.
        val value = s?.toString()?.trim()?.normalizedDecimalInput() ?: ""
        // questionIndex must lie within rowAnswers. The list belongs to the caller, so it sees
        // each write at once.
        rowAnswers[questionIndex] = value
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
