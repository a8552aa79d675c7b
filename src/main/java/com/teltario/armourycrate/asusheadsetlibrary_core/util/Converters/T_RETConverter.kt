/*
 * Translates a failed request, identified by a feature byte and a command byte, into the numeric
 * code of the matching timeout error in T_RET. The feature byte picks the table: 0x12 for GET
 * requests and 0x51 for SET requests. The command byte then picks the entry within that table. Any
 * pair not listed gives null instead of a code.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.Converters

import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET

object T_RETConverter {


    /**
     * The same command byte can mean different things under each feature. For example, 0x24 gives
     * ERR_TIMEOUT_GET_EQ_ON_OFF under 0x12 but ERR_TIMEOUT_SET_EQ_ON_OFF under 0x51. So callers
     * must pass both bytes.
     */
    fun convertO701(feature: Int, command: Int):Int? {
        // This stays null whenever neither when block matches, and that null is what tells callers
        // there was no match.
        var t_ret: T_RET? = null
        when (feature) {
            // Command 0x12 under feature 0x12 maps to battery level, so the same byte can serve as
            // both feature and command.
            0x12 -> when (command) { // GET FUNCTION
                0x00 -> t_ret = T_RET.ERR_TIMEOUT_GET_DEVICE_INFO
                0x05 -> t_ret = T_RET.ERR_TIMEOUT_GET_GET_A2DP_INFO
                0x11 -> t_ret = T_RET.ERR_TIMEOUT_GET_CHARGING_STATUS
                0x10 -> t_ret = T_RET.ERR_TIMEOUT_GET_POWER_SAVING
                0x12 -> t_ret = T_RET.ERR_TIMEOUT_GET_BATTERY_LEVEL
                0x01 -> t_ret = T_RET.ERR_TIMEOUT_GET_CONNECTION_STATUS
                0x20 -> t_ret = T_RET.ERR_TIMEOUT_GET_VOICE_PROMPT_LANGUAGE
                0x70 -> t_ret = T_RET.ERR_TIMEOUT_GET_LINK_HISTORY
                0x71 -> t_ret = T_RET.ERR_TIMEOUT_GET_HOST_NAME
                0x2E -> t_ret = T_RET.ERR_TIMEOUT_GET_AUDIO_PROFILE_INFO
                0x42 -> t_ret = T_RET.ERR_TIMEOUT_GET_GESTURE_INFO
                0x24 -> t_ret = T_RET.ERR_TIMEOUT_GET_EQ_ON_OFF
                0x25 -> t_ret = T_RET.ERR_TIMEOUT_GET_EQ_PROFILE_INFO
                0x27 -> t_ret = T_RET.ERR_TIMEOUT_GET_PHANTOM_BASS_ON_OFF
                0x28 -> t_ret = T_RET.ERR_TIMEOUT_GET_ANC_MODE_ON_OFF
                0x30 -> t_ret = T_RET.ERR_TIMEOUT_GET_LED_ON_OFF
                0x31 -> t_ret = T_RET.ERR_TIMEOUT_GET_EFFECT_INFO
            }
            // This table has no entries for device info, charging, battery, link history or host
            // name, so those commands return null when sent with feature 0x51.
            0x51 -> when (command) { // SET FUNCTION
                0x10 -> t_ret = T_RET.ERR_TIMEOUT_SET_POWER_SAVING
                0x20 -> t_ret = T_RET.ERR_TIMEOUT_SET_VOICE_PROMPT_LANGUAGE
                0x2E -> t_ret = T_RET.ERR_TIMEOUT_SET_AUDIO_PROFILE
                0x42 -> t_ret = T_RET.ERR_TIMEOUT_SET_GESTURE
                0x51 -> t_ret = T_RET.ERR_TIMEOUT_SET_RESET_TO_DEFAULT
                0x74 -> t_ret = T_RET.ERR_TIMEOUT_SET_CONNECT
                0x75 -> t_ret = T_RET.ERR_TIMEOUT_SET_DISCONNECT
                0x76 -> t_ret = T_RET.ERR_TIMEOUT_SET_DELETE_HISTORY
                0x72 -> t_ret = T_RET.ERR_TIMEOUT_SET_PAIRING
                0x73 -> t_ret = T_RET.ERR_TIMEOUT_SET_CANCEL_PAIRING
                0x24 -> t_ret = T_RET.ERR_TIMEOUT_SET_EQ_ON_OFF
                0x25 -> t_ret = T_RET.ERR_TIMEOUT_SET_EQ_GAIN
                0x27 -> t_ret = T_RET.ERR_TIMEOUT_SET_PHANTOM_BASS_ON_OFF
                0x2D -> t_ret = T_RET.ERR_TIMEOUT_SET_EQ_PROFILE
                0x30 -> t_ret = T_RET.ERR_TIMEOUT_SET_LED_ON_OFF
                0x31 -> t_ret = T_RET.ERR_TIMEOUT_SET_LIGHTING_EFFECT
            }
        }



        // For example, feature 0x51 with command 0x74 returns ERR_TIMEOUT_SET_CONNECT.code, while
        // feature 0x12 with command 0x74 returns null.
        return if(t_ret!=null) t_ret.code else null
    }
}
