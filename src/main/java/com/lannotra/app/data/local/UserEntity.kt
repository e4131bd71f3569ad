/*
 * Room entity for the user table; id defaults to 0, which is the row getCurrent reads.
 */
package com.lannotra.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class UserEntity(
    @PrimaryKey val id: Int = 0,
    val username: String,
    val nama: String,
    val token: String
)
