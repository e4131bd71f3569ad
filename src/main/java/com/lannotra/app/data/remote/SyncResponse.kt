/*
 * Plain reply that carries only a success flag, false by default, and a message.
 */
package com.lannotra.app.data.remote

data class SyncResponse(
    val success: Boolean = false,
    val message: String? = null
)
