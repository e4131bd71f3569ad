/*
 * Checks the question string helpers: question lists, input markers and decimal commas. Where a
 * helper has both a plain and a String extension form, both are called, so each JVM name is
 * exercised.
 */
package com.lannotra.app.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The question rules sheet authors rely on: question lists, input markers and decimal commas. */
class QuestionSpecTest {

    @Test
    fun questionListKeepsNonBlankStringsOfAJsonArrayOnly() {
        // The blank entries " " and "" are dropped, and the rest keep their order.
        assertEquals(listOf("Nama", "Umur [angka]"), """["Nama", " ", "", "Umur [angka]"]""".parseAsQuestionList())
        assertEquals(listOf("A"), parseAsQuestionList("""["A"]"""))
        // Empty text, non-JSON text and a JSON object each give an empty list instead of throwing.
        listOf("", "bukan json", """{"q":"A"}""").forEach { assertEquals(emptyList<String>(), parseAsQuestionList(it)) }
    }

    @Test
    fun markersSetTheInputRulesAndLeaveTheirPrompt() {
        assertEquals(QuestionInputSpec("Nama kepala keluarga", true, false, null, false), "Nama kepala keluarga *".parseQuestionInputSpec())
        assertEquals(QuestionInputSpec("Jumlah anggota", false, true, null, false), parseQuestionInputSpec("Jumlah anggota [angka]"))
        // The marker is removed first, leaving "NIK *", so the trailing star still counts even
        // though it follows the bracket.
        assertEquals(QuestionInputSpec("NIK", true, true, 16, false), parseQuestionInputSpec("NIK [angka:16]*"))
        assertEquals(QuestionInputSpec("Luas lahan (ha)", false, false, null, true), parseQuestionInputSpec("Luas lahan (ha) [desimal]"))
        // A "*" inside the text is not a marker
        assertEquals(QuestionInputSpec("Harga * jumlah", false, false, null, false), parseQuestionInputSpec("Harga * jumlah"))
    }

    @Test
    fun onlyANumberWithADecimalCommaIsNormalized() {
        assertEquals("12.5", "12,5".normalizedDecimalInput())
        assertEquals("-0.75", "-0,75".normalizedDecimalInput())
        // "12," and "1,2,3" fail the whole-text match, and a comma between words leaves the text
        // as typed.
        listOf("12.5", "12,", "1,2,3", "Jl. Mawar, 5", "").forEach { assertEquals(it, it.normalizedDecimalInput()) }
    }
}
