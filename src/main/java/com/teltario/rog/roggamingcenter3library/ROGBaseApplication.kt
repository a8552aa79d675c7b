/*
 * Sets up shared state once per process when the application is created.
 */
package com.teltario.rog.roggamingcenter3library

import android.app.Application
import android.content.Context
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.util.SharedPreferencesManager

class ROGBaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // The preference store is installed before AppService.init runs, so that call can already
        // use SharedPreferencesManager.
        SharedPreferencesManager.setPreferences(applicationContext.getSharedPreferences("Data", Context.MODE_PRIVATE))
        AppService.init(this)
    }
}
