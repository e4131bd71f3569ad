/*
 * Snapshot of stored session values built by the preferences flow.
 */
package com.lannotra.app.data.local

data class SessionData(
    val token: String,
    val userId: String,
    val username: String,
    val name: String,
    val isLoggedIn: Boolean
)
