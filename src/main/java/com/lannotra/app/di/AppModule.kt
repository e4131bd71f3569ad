/*
 * Creates the preferences manager and the repository by hand from a Context; each call builds new
 * objects, and the database comes from AppDatabase.getInstance.
 */
package com.lannotra.app.di

import android.content.Context
import com.lannotra.app.data.Repository
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.PreferencesManager

object AppModule {
    fun providePreferences(context: Context): PreferencesManager =
        PreferencesManager(context)

    fun provideRepository(context: Context): Repository =
        Repository(
            AppDatabase.getInstance(context),
            providePreferences(context)
        )
}
