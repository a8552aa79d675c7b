/*
 * Stores headset settings in Android SharedPreferences: one registry file lists every device
 * address whose storage has been opened, and each device gets its own preferences file named from
 * its address. getDeviceStorage must be called first to get the per-device SharedPreferences that
 * every getter and setter takes, and calling it also records the address in the registry.
 * clearAllDeviceStorage walks that registry and hands each address to deleteDeviceStorage. The
 * typed helpers build slash-separated keys from token keys and indices; each composite getter
 * returns null when its key was never written, so callers can tell "unset" from a stored value.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * Class for managing device storage
 */

object TokenHelper {

    private const val TAG = "SettingsHelper"
    /**
     * Prefix used both for the registry entry key and for the per-device preferences file name, so
     * the two always hold the same string for a given address.
     */
    private const val DEV_PREFIX = "peripheral_"
    /**
     * Name of the registry preferences file that maps each prefixed device key to its raw address.
     */
    private const val SYS_PREFIX = "headset"

    /**
     * Each call opens the same private registry file.
     */
    fun getSysStorage(context: Context): SharedPreferences =
        context.getSharedPreferences(SYS_PREFIX, Context.MODE_PRIVATE)

    /**
     * Returns the private preferences file for one address and, as a side effect, adds that
     * address to the registry if it is not there yet, so every device ever opened can later be
     * found by clearAllDeviceStorage.
     */
    fun getDeviceStorage(
        context: Context,
        address: String,
    ): SharedPreferences {
        val sysPrefs = getSysStorage(context)

        val key = "$DEV_PREFIX$address"

        // Register the device in the system storage so it can be cleared later
        if (sysPrefs.getString(key, null) == null) {
            // apply() writes asynchronously, so the registry entry may reach disk after this
            // method has returned.
            sysPrefs.edit().putString(key, address).apply()
        }

        // Same string as key, for example address "A" gives "peripheral_A" for both the registry
        // entry and the file name.
        val devPrefName = "$DEV_PREFIX$address"
        return context.getSharedPreferences(devPrefName, Context.MODE_PRIVATE)
    }

    /**
     * Clears the stored values of every registered device and removes each entry from the
     * registry; if the registry is empty, nothing happens.
     */
    fun clearAllDeviceStorage(context: Context) {
        getSysStorage(context).all?.let {
            for ((_, value) in it) {
                // Each registry value must be a String, which holds for entries written by
                // getDeviceStorage; any other type fails this cast with a ClassCastException.
                deleteDeviceStorage(context, value as String)
            }
        }
    }

    /**
     * Delete device storage file
     * @param context The context
     * @param address target mac address
     * @return True if success
     */
    fun deleteDeviceStorage(
        context: Context, address: String
    ): Boolean {
        val key = "$DEV_PREFIX$address"
        val sysPrefs = getSysStorage(context)
        // Opening the device storage re-registers the address if it was missing, so the registry
        // removal below must come after this call to leave no entry behind.
        val devPrefs = getDeviceStorage(context, address)
        // commit() clears every value synchronously before the registry entry is removed.
        devPrefs.edit().clear().commit()

        // Remove from metadata
        sysPrefs.edit().remove(key).commit()
        // Always true: the results of both commits are ignored.
        return true
    }

    /**
     * Plain getters read token.key directly and return defaultVal when the key is absent.
     */
    fun getBoolean(
        storage: SharedPreferences, token: TOK, defaultVal: Boolean
    ): Boolean = storage.getBoolean(token.key, defaultVal)

    fun getFloat(storage: SharedPreferences, token: TOK, defaultVal: Float): Float =
        storage.getFloat(token.key, defaultVal)

    fun getInt(storage: SharedPreferences, token: TOK, defaultVal: Int): Int =
        storage.getInt(token.key, defaultVal)

    fun getLong(storage: SharedPreferences, token: TOK, defaultVal: Long): Long =
        storage.getLong(token.key, defaultVal)

    fun getString(
        storage: SharedPreferences, token: TOK, defaultVal: String?
    ): String? = storage.getString(token.key, defaultVal)

    fun getStringSet(
        storage: SharedPreferences, token: TOK, defaultVal: Set<String>?
    ): Set<String>? = storage.getStringSet(token.key, defaultVal)

    /**
     * Plain setters write with apply(), so the value is visible to later reads on this
     * SharedPreferences at once but reaches disk asynchronously.
     */
    fun setBoolean(
        storage: SharedPreferences, token: TOK, value: Boolean
    ) {
        storage.edit().putBoolean(token.key, value).apply()
    }

    fun setFloat(
        storage: SharedPreferences, token: TOK, value: Float
    ) {
        storage.edit().putFloat(token.key, value).apply()
    }

    fun setInt(
        storage: SharedPreferences, token: TOK, value: Int, async: Boolean = true
    ) {
        // async = false uses commit(), which blocks until the write is on disk; the default keeps
        // the asynchronous apply() used by the other setters.
        if (async) storage.edit().putInt(token.key, value).apply()
        else storage.edit().putInt(token.key, value).commit()
    }

    fun setLong(
        storage: SharedPreferences, token: TOK, value: Long
    ) {
        storage.edit().putLong(token.key, value).apply()
    }

    fun setString(
        storage: SharedPreferences, token: TOK, value: String
    ) {
        storage.edit().putString(token.key, value).apply()
    }

    fun setStringSet(
        storage: SharedPreferences, token: TOK, value: Set<String>
    ) {
        storage.edit().putStringSet(token.key, value).apply()
    }

    /**
     * Key is token.key followed by audio profile, EQ profile and band, for example K with 2, 5, 3
     * gives "K/2/5/3"; the matching getter must build the identical string.
     */
    fun setEqProfileSettings(
        storage: SharedPreferences,
        token: TOK,
        audioProfileId: Int,
        eqProfileId: Int,
        bandIndex: Int,
        value: Float,
    ) = storage.edit()
        .putFloat(token.key + "/$audioProfileId/$eqProfileId/$bandIndex", value).apply()

    fun getEqProfileSettings(
        storage: SharedPreferences,
        token: TOK,
        audioProfileId: Int,
        eqProfileId: Int,
        bandIndex: Int,
        defaultVal: Float,
    ): Float? {
        val key = token.key + "/$audioProfileId/$eqProfileId/$bandIndex"
        // A missing key yields null instead of defaultVal, so callers can tell a band that was
        // never saved from one saved with any value.
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getFloat(key, defaultVal)
        }
    }

    /**
     * Key format "token/profileId/valueToken"; the Int, Boolean and Float overloads all build the
     * same key for the same arguments.
     */
    fun setAudioProfileSettings(
        storage: SharedPreferences,
        token: TOK,
        profileId: Int,
        valueToken: TOK,
        value: Int,
    ) = storage.edit().putInt(token.key + "/$profileId/" + valueToken.key, value)
        .apply()

    fun getAudioProfileSettings(
        storage: SharedPreferences,
        token: TOK,
        profileId: Int,
        valueToken: TOK,
        defaultVal: Int,
    ): Int? {
        val key = token.key + "/$profileId/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getInt(key, defaultVal)
        }
    }

    /**
     * Because the overloads share a key format, a value must be read back with the getter of the
     * type it was written with; SharedPreferences throws ClassCastException when a stored value
     * has a different type.
     */
    fun setAudioProfileSettings(
        storage: SharedPreferences,
        token: TOK,
        profileId: Int,
        valueToken: TOK,
        value: Boolean,
    ) = storage.edit().putBoolean(token.key + "/$profileId/" + valueToken.key, value)
        .apply()

    fun getAudioProfileSettings(
        storage: SharedPreferences,
        token: TOK,
        profileId: Int,
        valueToken: TOK,
        defaultVal: Boolean,
    ): Boolean? {
        val key = token.key + "/$profileId/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getBoolean(key, defaultVal)
        }
    }

    fun setAudioProfileSettings(
        storage: SharedPreferences,
        token: TOK,
        profileId: Int,
        valueToken: TOK,
        value: Float,
    ) = storage.edit().putFloat(token.key + "/$profileId/" + valueToken.key, value)
        .apply()

    fun getAudioProfileSettings(
        storage: SharedPreferences,
        token: TOK,
        profileId: Int,
        valueToken: TOK,
        defaultVal: Float,
    ): Float? {
        val key = token.key + "/$profileId/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getFloat(key, defaultVal)
        }
    }

    /**
     * Key "token/valueToken" is the same format setHotkeyGuideFunction builds, so identical token
     * pairs write to the same entry.
     */
    fun setFeature(
        storage: SharedPreferences,
        token: TOK,
        valueToken: TOK,
        value: Boolean,
    ) = storage.edit().putBoolean(token.key + "/" + valueToken.key, value).apply()

    fun getFeature(
        storage: SharedPreferences,
        token: TOK,
        valueToken: TOK,
        defaultVal: Boolean,
    ): Boolean? {
        val key = token.key + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getBoolean(key, defaultVal)
        }
    }

    fun setFeature(
        storage: SharedPreferences,
        token: TOK,
        valueToken: TOK,
        value: Int,
    ) = storage.edit().putInt(token.key + "/" + valueToken.key, value).apply()

    fun getFeature(
        storage: SharedPreferences,
        token: TOK,
        valueToken: TOK,
        defaultVal: Int,
    ): Int? {
        val key = token.key + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getInt(key, defaultVal)
        }
    }

    /**
     * LED switch, brightness, color and effect mode all use the key "token/area/value"; a switch
     * and an effect mode saved with the same three tokens overwrite each other.
     */
    fun getLedSwitch(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        valueToken: TOK,
        defaultVal: Boolean,
    ): Boolean? {
        val key = token.key + "/" + areaToken.key + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getBoolean(key, defaultVal)
        }
    }

    fun setLedSwitch(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        valueToken: TOK,
        value: Boolean,
    ) = storage.edit().putBoolean(token.key + "/" + areaToken.key + "/" + valueToken.key, value).apply()

    fun getLedBrightness(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        valueToken: TOK,
        defaultVal: Int,
    ): Int? {
        val key = token.key + "/" + areaToken.key + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getInt(key, defaultVal)
        }
    }

    fun setLedBrightness(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        valueToken: TOK,
        value: Int,
    ) = storage.edit().putInt(token.key + "/" + areaToken.key + "/" + valueToken.key, value).apply()

    fun getLedColor(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        valueToken: TOK,
        defaultVal: Long,
    ): Long? {
        val key = token.key + "/" + areaToken.key + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getLong(key, defaultVal)
        }
    }

    fun setLedColor(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        valueToken: TOK,
        value: Long,
    ) = storage.edit().putLong(token.key + "/" + areaToken.key + "/" + valueToken.key, value).apply()

    /**
     * A numeric index takes the place of the area token, for example K, 3, V gives "K/3/V".
     */
    fun getLedColorWithIndex(
        storage: SharedPreferences,
        token: TOK,
        index: Int,
        valueToken: TOK,
        defaultVal: Long,
    ): Long? {
        val key = token.key + "/$index/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getLong(key, defaultVal)
        }
    }

    /**
     * "/$index" + "/" builds the same string as the getter's "/$index/", so both resolve to one
     * entry.
     */
    fun setLedColorWithIndex(
        storage: SharedPreferences,
        token: TOK,
        index: Int,
        valueToken: TOK,
        value: Long,
    ) = storage.edit().putLong(token.key + "/$index" + "/" + valueToken.key, value).apply()

    fun setLedEffectMode(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        valueToken: TOK,
        value: Int,
    ) = storage.edit().putInt(token.key + "/" + areaToken.key + "/" + valueToken.key, value)
        .apply()

    fun getLedEffectMode(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        valueToken: TOK,
        defaultVal: Int,
    ): Int? {
        val key = token.key + "/" + areaToken.key + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getInt(key, defaultVal)
        }
    }

    /**
     * Adds a trailing sub-index after the value token, for example K, A, 1, V, 4 gives
     * "K/A/1/V/4", which never matches the shorter key of setLedEffectModeIndex.
     */
    fun setLedEffectModeIndexC(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        index: Int,
        valueToken: TOK,
        cIndex: Int,
        value: Int,
    ) = storage.edit().putInt(token.key + "/" + areaToken.key + "/" + index + "/" + valueToken.key + "/" + cIndex, value).apply()

    fun getLedEffectModeIndexC(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        index: Int,
        valueToken: TOK,
        cIndex: Int,
        defaultVal: Int,
    ): Int? {
        val key = token.key + "/" + areaToken.key + "/" + index + "/" + valueToken.key + "/" + cIndex
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getInt(key, defaultVal)
        }
    }

    /**
     * The Int and Boolean overloads share the key "token/area/index/value", so the type read must
     * match the type written.
     */
    fun setLedEffectModeIndex(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        index: Int,
        valueToken: TOK,
        value: Int,
    ) = storage.edit().putInt(token.key + "/" + areaToken.key + "/" + index + "/" + valueToken.key, value).apply()

    fun getLedEffectModeIndex(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        index: Int,
        valueToken: TOK,
        defaultVal: Int,
    ): Int? {
        val key = token.key + "/" + areaToken.key + "/" + index + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getInt(key, defaultVal)
        }
    }

    fun setLedEffectModeIndex(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        index: Int,
        valueToken: TOK,
        value: Boolean,
    ) = storage.edit().putBoolean(token.key + "/" + areaToken.key + "/" + index + "/" + valueToken.key, value).apply()

    fun getLedEffectModeIndex(
        storage: SharedPreferences,
        token: TOK,
        areaToken: TOK,
        index: Int,
        valueToken: TOK,
        defaultVal: Boolean,
    ): Boolean? {
        val key = token.key + "/" + areaToken.key + "/" + index + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getBoolean(key, defaultVal)
        }
    }

    /**
     * The gesture number comes after the value token, for example K, V, 2 gives "K/V/2".
     */
    fun setGestureFunction(
        storage: SharedPreferences,
        token: TOK,
        valueToken: TOK,
        gesture: Int,
        value: Int,
    ) = storage.edit().putInt(token.key + "/" + valueToken.key + "/$gesture", value).apply()

    fun getGestureFunction(
        storage: SharedPreferences,
        token: TOK,
        valueToken: TOK,
        gesture: Int,
        defaultVal: Int,
    ): Int? {
        val key = token.key + "/" + valueToken.key + "/$gesture"
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getInt(key, defaultVal)
        }
    }

    /**
     * Same key format as setFeature, so a Boolean feature and a hotkey guide flag with the same
     * tokens are one entry.
     */
    fun setHotkeyGuideFunction(
        storage: SharedPreferences,
        token: TOK,
        valueToken: TOK,
        value: Boolean,
    ) = storage.edit().putBoolean(token.key + "/" + valueToken.key, value).apply()

    fun getHotkeyGuideFunction(
        storage: SharedPreferences,
        token: TOK,
        valueToken: TOK,
        defaultVal: Boolean,
    ): Boolean? {
        val key = token.key + "/" + valueToken.key
        return if (!storage.contains(key)) {
            null
        } else {
            storage.getBoolean(key, defaultVal)
        }
    }
}
