/*
 * Downloads an image from a URL string, decodes it and shows it in the given ImageView on the main
 * thread; if anything fails, the preview is left unchanged.
 */
package com.lannotra.app.ui.interview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

private suspend fun loadPhotoBitmap(remoteValue: String, preview: ImageView) {
    // runCatching turns a malformed URL or a network error into null; decodeStream also yields
    // null for data it cannot decode.
    val bitmap: Bitmap? = runCatching {
        URL(remoteValue).openStream().use { stream ->
            BitmapFactory.decodeStream(stream)
        }
    }.getOrNull()

    if (bitmap != null) {
        // Only the view update moves to Main; the download runs in the caller's context.
        withContext(Dispatchers.Main) {
            preview.setImageBitmap(bitmap)
        }
    }
}
