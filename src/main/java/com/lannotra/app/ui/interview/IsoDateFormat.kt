/*
 * Keeps one lazily created formatter for UTC timestamps with milliseconds and a trailing 'Z'.
 */
package com.lannotra.app.ui.interview

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

private object IsoDateFormat {
    val formatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            // The 'Z' is a quoted literal that prints no offset, so the zone must be fixed to UTC
            // for the text to be correct.
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}

internal fun sharedIsoFormatter(): SimpleDateFormat = IsoDateFormat.formatter
