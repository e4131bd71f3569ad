/*
 * Keeps one user: getCurrent reads id 0, and save replaces any row with the same id.
 */
package com.lannotra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserDao {
    @Query("SELECT * FROM user WHERE id = 0")
    suspend fun getCurrent(): UserEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(user: UserEntity)
}
