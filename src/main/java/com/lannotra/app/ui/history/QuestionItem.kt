/*
 * Mutable data holder for one question, with its answer, optional roster JSON, option list,
 * input-type flags and optional photo URL.
 */
package com.lannotra.app.ui.history

data class QuestionItem(
    var question: String,
    var answer: String,
    var rosterJson: String?,
    var options: List<String> = emptyList(),
    val mandatory: Boolean = false,
    val integer: Boolean = false,
    val integerDigits: Int? = null,
    val decimal: Boolean = false,
    var photoOriginalUrl: String? = null
)
