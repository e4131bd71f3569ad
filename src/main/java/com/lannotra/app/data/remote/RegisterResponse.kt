/*
 * Registration reply with a success flag, an optional message and an optional numeric user_id.
 */
package com.lannotra.app.data.remote

data class RegisterResponse(
    val success: Boolean = false,
    val message: String? = null,
    val user_id: Long? = null
)
