package com.lannotra.app.ui.settings

import android.content.Context
import com.lannotra.app.data.local.PreferencesManager
import com.lannotra.app.di.AppModule

/**
 * Kompat: beberapa Activity memanggil AppModuleCompat.providePreferences(this).
 * Bridge ke AppModule di com.lannotra.app.di.
 */
object AppModuleCompat {
    /**
     * Delegates every call straight to AppModule with no extra state.
     */
    fun providePreferences(context: Context): PreferencesManager = AppModule.providePreferences(context)
}
