/*
 * Keeps one lazily created formatter for the "EEE MMM dd HH:mm:ss zzz yyyy" layout used by
 * Date.toString().
 */
package com.lannotra.app.ui.interview

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

private object LegacyDateFormat {
    val formatter: SimpleDateFormat by lazy {
        SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).apply {
            // The default zone is read once, when the formatter is first created; later changes to
            // the device zone are not picked up.
            timeZone = TimeZone.getDefault()
        }
    }
}

internal fun sharedLegacyFormatter(): SimpleDateFormat = LegacyDateFormat.formatter
