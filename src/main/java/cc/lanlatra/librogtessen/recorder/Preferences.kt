/*
 * Wraps one private SharedPreferences file in a process-wide singleton, with typed accessors for
 * the last lighting mode and the firmware-update flags. init must run before any other member,
 * because prefs is lateinit and reading it earlier throws UninitializedPropertyAccessException.
 */
package cc.lanlatra.librogtessen.recorder

import android.content.Context
import android.content.SharedPreferences

import cc.lanlatra.librogtessen.asusController.helper.CommandCode

object Preferences {
    private const val PREF_FILE_NAME = "asus" // The name of the file

    const val namingPatternKey = "namingPattern"
    const val targetFolderKey = "targetFolder"
    const val recordFileKey = "recordFileKey"
    const val recorderUri = "recorderUri"
    const val lastAuraMode = "lastAuraMode"
    const val updatingFirmware = "updatingFirmware"
    const val autoUpdatingFirmware = "autoUpdatingFirmware"

    lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // Repeated calls keep the first instance, so the first context passed in wins.
        if(!::prefs.isInitialized)
            prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Runs all of the caller's edits on one editor and then calls apply, which updates memory at
     * once and writes to disk in the background.
     */
    fun edit(action: (SharedPreferences.Editor) -> Unit) {
        val editor = prefs.edit()
        action(editor)
        editor.apply()
    }

    fun getString(key: String, defValue: String): String {
        // A stored null is replaced by defValue, so the result is never null.
        return prefs.getString(key, defValue) ?: defValue
    }

    fun getLastAuraMode(): CommandCode.AURA_MODE {
        // The mode is stored as its ordinal Int and narrowed to a Byte before byteToEnum; when
        // nothing is stored, AURA_RAINBOW6's ordinal is used.
        return CommandCode.AURA_MODE.byteToEnum(prefs.getInt(Preferences.lastAuraMode,
            CommandCode.AURA_MODE.AURA_RAINBOW6.ordinal).toByte())
    }

    fun setLastAuraMode(mode: CommandCode.AURA_MODE) {
        prefs.edit().putInt(Preferences.lastAuraMode, mode.ordinal).apply()
    }

    fun getUpdatingFirmware(): Boolean {
        return prefs.getBoolean(updatingFirmware, false)
    }

    fun setUpdatingFirmware(updating: Boolean) {
        prefs.edit().putBoolean(updatingFirmware, updating).apply()
    }

    fun getAutoUpdatingFirmware(): Boolean {
        return prefs.getBoolean(autoUpdatingFirmware, false)
    }

    fun setAutoUpdatingFirmware(updating: Boolean) {
        prefs
            .edit()
            .putBoolean(autoUpdatingFirmware, updating)
            .apply()
    }
}
