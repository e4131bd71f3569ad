package com.lannotra.app

import android.app.Application
import com.lannotra.app.data.local.AppDatabase
import com.lannotra.app.data.local.PreferencesManager

class LannotraApp : Application() {

    val database: AppDatabase by lazy { AppDatabase.getInstance(this) }
    val preferences: PreferencesManager by lazy { PreferencesManager(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        // Both spellings are called; the JVM name keeps the getter apart from getInstance().
        @get:JvmName("instance")
        lateinit var instance: LannotraApp
            private set

        fun getInstance(): LannotraApp = instance
    }
}
