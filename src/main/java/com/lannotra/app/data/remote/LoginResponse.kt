/*
 * Login reply in which only id is optional and the other fields are required.
 */
package com.lannotra.app.data.remote

data class LoginResponse(
    val token: String,
    val user_id: String,
    val id: String? = null,
    val name: String,
    val username: String
)
