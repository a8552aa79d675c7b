/*
 * Both methods build the same line from the method name and the arguments and differ only in log
 * level and in whether the flag is checked.
 */
package com.qualcomm.qti.gaiaclient.core.utils

import android.util.Log

/**
 * Logs a method call of the GAIA client when its flag is on; arguments are joined after the
 * method name (pairs as name=value).
 */
object Logger {

    fun log(enabled: Boolean, tag: String, method: String, vararg args: Any?) {
        if (enabled) Log.d(tag, format(method, args))
    }

    fun logE(enabled: Boolean, tag: String, method: String, vararg args: Any?) {
        // Errors are always written; the flag only marks where they come from.
        Log.e(tag, format(method, args))
    }

    /**
     * Example: method "run" with ("id" to 3) and 7 gives "run id=3, 7". Byte arrays show as hex
     * through HexUtils and null shows as "null"; with no arguments the line ends in a space after
     * the name.
     */
    private fun format(method: String, args: Array<out Any?>): String =
        method + args.joinToString(", ", " ") { arg ->
            when (arg) {
                is Pair<*, *> -> "${arg.first}=${show(arg.second)}"
                else -> show(arg)
            }
        }

    private fun show(value: Any?): String =
        if (value is ByteArray) HexUtils.toHexString(value) else value.toString()
}
