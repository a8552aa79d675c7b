/*
 * Holds library-wide constants and a test-mode flag that CheckTestMode sets from whether a marker
 * file exists on shared storage.
 */
package com.teltario.armourycrate.headsetlib

import com.teltario.armourycrate.headsetlib.utils.Logger
import java.io.File

object Config {
    const val TAG = "Config"

    const val LOG_METHODS = true

    const val betaFilePath = "/storage/emulated/0/ArmouryCrateAppTest/ACBetaFWTester.dat"

    var IsTestMode = false

    @Suppress("KotlinConstantConditions")
    fun CheckTestMode() {
        try {
            // If exists throws, for example with a SecurityException, the assignment is skipped
            // and IsTestMode keeps its previous value, which is false until it is first set.
            IsTestMode = File(betaFilePath).exists()
            Logger.log(LOG_METHODS, TAG, "CheckTestMode", "TestMode=$IsTestMode")
        } catch (e: Exception) {
            Logger.log(
                LOG_METHODS,
                TAG,
                "CheckTestMode",
                "Failed to check test mode. Set TestMode to false. Exception:$e"
            )
        }
    }
}
