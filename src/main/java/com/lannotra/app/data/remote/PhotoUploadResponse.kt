/*
 * Photo upload reply where success defaults to false and message and url default to null.
 */
package com.lannotra.app.data.remote

data class PhotoUploadResponse(
    val success: Boolean = false,
    val message: String? = null,
    val url: String? = null
)
