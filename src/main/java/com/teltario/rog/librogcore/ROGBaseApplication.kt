/*
 * Application base class that, on process start, gives its private shared preferences to
 * SharedPreferencesManager and initialises AppService, and offers a main-thread coroutine scope
 * whose running children are cancelled on low memory.
 */
package com.teltario.rog.librogcore

import android.app.Application
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * ROG app application.
 */
@Deprecated("Replaced by ROGBaseApp in librogbase")
open class ROGBaseApplication : Application(){

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings or the scope itself.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    override fun onCreate() {
        super.onCreate()
        SharedPreferencesManager.setPreferences(applicationContext.getSharedPreferences(SharedPreferencesManager.TAG_PREF_NAME, MODE_PRIVATE))
        AppService.init(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Running children are cancelled; the scope itself stays usable for later launches.
        applicationScope.coroutineContext.cancelChildren()
    }
}
