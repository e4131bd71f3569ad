package com.lannotra.app.util

import org.json.JSONArray

/**
 * Input rules of one question, read from markers in its text: a trailing "*" (mandatory),
 * "[angka]" (whole number), "[angka:N]" (whole number of exactly N digits) and "[desimal]"
 * (decimal number). The prompt is the text with the markers removed.
 */
data class QuestionInputSpec(
    val prompt: String,
    val mandatory: Boolean,
    val integer: Boolean,
    val integerDigits: Int?,
    val decimal: Boolean
)

private val integerDigitsMarker = Regex("""\[angka:(\d+)]""")
private val decimalWithComma = Regex("""-?\d+,\d+""")

/**
 * A JSON array of question strings, as SurveyEntity stores them, gives its non-blank strings.
 * Anything else, including text that is not JSON, gives an empty list.
 */
fun parseAsQuestionList(json: String): List<String> {
    val array = try { JSONArray(json) } catch (e: Exception) { return emptyList() }
    return (0 until array.length())
        .mapNotNull { array.opt(it) as? String }
        .filter { it.isNotBlank() }
}

// The plain function and this extension would share one JVM signature without a separate name
@JvmName("parseAsQuestionListExt")
fun String.parseAsQuestionList(): List<String> = parseAsQuestionList(this)

fun parseQuestionInputSpec(question: String): QuestionInputSpec {
    val digits = integerDigitsMarker.find(question)?.groupValues?.get(1)?.toIntOrNull()
    val integer = digits != null || question.contains("[angka]")
    val decimal = question.contains("[desimal]")
    var prompt = question
        .replace(integerDigitsMarker, "")
        .replace("[angka]", "")
        .replace("[desimal]", "")
        .trim()
    val mandatory = prompt.endsWith("*")
    if (mandatory) prompt = prompt.removeSuffix("*").trim()
    return QuestionInputSpec(prompt, mandatory, integer, digits, decimal)
}

@JvmName("parseQuestionInputSpecExt")
fun String.parseQuestionInputSpec(): QuestionInputSpec = parseQuestionInputSpec(this)

/**
 * A number written with a decimal comma ("12,5") becomes "12.5"; any other text comes back
 * unchanged.
 */
fun String.normalizedDecimalInput(): String =
    if (decimalWithComma.matches(this)) replace(',', '.') else this
