/*
 * Creates each content provider of the app's merged manifest once per process through Robolectric;
 * ProgramStart's launcher run and its tessen setup both call start(), and the started flag turns
 * the later call into a no-op.
 */
package com.teltario.rog.roggamingcenter3

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric

/**
 * Android creates the content providers of the merged manifest when the process starts (the
 * Facebook SDK initialises itself in its FacebookInitProvider so); Robolectric creates none.
 * start() creates them, in their initOrder, before the first activity; once, as their SDKs keep
 * what they set up for the whole process.
 */
object ManifestProviders {
    private var started = false

    @Suppress("UNCHECKED_CAST")
    fun start() {
        if (started) return
        started = true
        val app = ApplicationProvider.getApplicationContext<Application>()
        // orEmpty: with no providers declared, nothing is created.
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        // Higher initOrder first, so a provider with initOrder 5 is created before one with 0.
        for (info in providers.sortedByDescending { it.initOrder }) {
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
    }
}
