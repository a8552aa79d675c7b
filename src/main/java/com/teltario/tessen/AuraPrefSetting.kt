/*
 * Keeps aura lighting color settings for seven menu slots and stores them as Gson JSON strings in
 * a private SharedPreferences file. init must run first: it opens the preferences, builds one mode
 * and one color record per slot from the menu index mapping, then lets loadFromPref replace them
 * with stored arrays. Mode and color setters call saveToPref, which writes both arrays and the
 * last mode's ordinal. Each AuraDefaultColor holds separate left and right AuraColorDir records,
 * and its accessors treat any direction other than LEFT as RIGHT.
 */
package com.teltario.tessen

import android.content.Context
import android.content.SharedPreferences
import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import com.google.gson.Gson
import java.io.Serializable
import java.util.Arrays

class AuraPrefSetting {
    private val PREF_FILE_NAME = "AC_Color_Pref"
    private val AURA_DEFAULT_COLOR_PREF = "aura_default_colors"
    private val AURA_MODE_CODE_PREF = "aura_mode_code"
    private val LAST_AURA_MODE = "last_aura_mode"
    private val ROG_PHONE_SHOW_ASK_DLG_IN_TAB = "rog_phone_show_ask_dlg_in_tab"
    private val ROG_PHONE_SHOW_ASK_DLG_IN_ROG = "rog_phone_show_ask_dlg_in_rog"
    /**
     * Indexed by light menu position, and kept parallel to auraModeCode; entries stay null until
     * init fills them.
     */
    var auraDefaultColors =
        arrayOfNulls<AuraDefaultColor>(7)
    var auraModeCode =
        arrayOfNulls<CommandCode.AURA_MODE>(7)
    var lastAuraMode = CommandCode.AURA_MODE.AURA_RAINBOW6
    /**
     * Set only by init; saveToPref, loadFromPref and setRogPhoneAskDialog return without effect
     * before that.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Default true, refreshed by getRogPhoneAskDialog and persisted only by setRogPhoneAskDialog,
     * not by saveToPref.
     */
    var rogPhoneShowAskDialogInTab = true
    var rogPhoneShowAskDialogInRog = true
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        // Iterating the color array's indices means both arrays are filled for the same seven
        // slots.
        for (i in auraDefaultColors.indices) {
            auraModeCode[i] = LightUIHelper.getAuraModeFromMenuIndex(i)
            auraDefaultColors[i] = AuraDefaultColor()
            // initMode runs only for a non-null mapped mode; otherwise the record's gradient
            // entries stay null.
            auraModeCode[i]?.let { auraDefaultColors[i]?.initMode(it) }
        }
        // Stored values, when present, overwrite the defaults just built.
        loadFromPref()
    }

    fun loadFromPref() {
        if (!::prefs.isInitialized) return
        val auraMode = prefs.getString(AURA_MODE_CODE_PREF, null)
        // Both JSON strings must exist; if either is missing, the in-memory defaults stay and the
        // ask-dialog flags keep their current values, since getRogPhoneAskDialog is then never
        // reached.
        if (auraMode == null) return
        val values = prefs.getString(AURA_DEFAULT_COLOR_PREF, null)
            ?: return
        val lastModeOrdinal = prefs.getInt(LAST_AURA_MODE, CommandCode.AURA_MODE.AURA_RAINBOW6.ordinal)
        // Gson replaces each array wholesale, so its length follows the stored JSON rather than
        // the fixed seven.
        auraModeCode = Gson().fromJson(auraMode, Array<CommandCode.AURA_MODE?>::class.java)
        auraDefaultColors = Gson().fromJson(values, Array<AuraDefaultColor?>::class.java)
        // The ordinal written by saveToPref is narrowed to Byte and mapped back through
        // byteToEnum.
        lastAuraMode = CommandCode.AURA_MODE.byteToEnum(lastModeOrdinal.toByte())
        getRogPhoneAskDialog()
    }

    fun saveToPref() {
        if (!::prefs.isInitialized) return
        // The commit is asynchronous through apply and does not include the ask-dialog flags.
        prefs.edit()
            .putString(AURA_DEFAULT_COLOR_PREF, Gson().toJson(auraDefaultColors))
            .putString(AURA_MODE_CODE_PREF, Gson().toJson(auraModeCode))
            .putInt(LAST_AURA_MODE, lastAuraMode.ordinal)
            .apply()
    }

    /**
     * There is no bounds check, so an index outside the array throws.
     */
    fun getAuraDefaultColor(index: Int): AuraDefaultColor? {
        return auraDefaultColors[index]
    }

    fun setAuraDefaultColor(index: Int, ADColor: AuraDefaultColor) {
        // Replaces the slot's record and persists both arrays at once.
        auraDefaultColors[index] = ADColor
        saveToPref()
    }

    /**
     * Restores a fixed mode per slot. For each record it zeroes the single color index, reapplies
     * the initMode defaults for that mode and clears the custom-used flags. Stored custom color
     * values themselves are kept.
     */
    fun resetAuraMode() {
        auraModeCode[0] = CommandCode.AURA_MODE.AURA_STATIC
        auraModeCode[1] = CommandCode.AURA_MODE.AURA_BREATHING
        auraModeCode[2] = CommandCode.AURA_MODE.AURA_COLOR_CYCLE
        auraModeCode[3] = CommandCode.AURA_MODE.AURA_STROBING
        auraModeCode[4] = CommandCode.AURA_MODE.AURA_RAINBOW6_REVERSE
        auraModeCode[5] = CommandCode.AURA_MODE.AURA_COMET
        auraModeCode[6] = CommandCode.AURA_MODE.AURA_FLASH
        // Requires both arrays to hold at least seven entries, which a loaded array may not.
        for (i in 0 until 7) {
            auraDefaultColors[i]?.resetColorIndex() //single color
            auraDefaultColors[i]?.initMode(
                auraModeCode[i] ?: CommandCode.AURA_MODE.AURA_STATIC
            )
            auraDefaultColors[i]?.resetCustomColorUsed()
        }
        saveToPref()
    }

    fun setAuraDefaultMode(mode: CommandCode.AURA_MODE) {
        // The slot comes from getLightMenusId; the mode is written there and also becomes
        // lastAuraMode.
        val id = LightUIHelper.getLightMenusId(mode)
        auraModeCode[id] = mode
        lastAuraMode = mode
        saveToPref()
    }

    fun getAuraDefaultMode(mode: CommandCode.AURA_MODE): CommandCode.AURA_MODE {
        val id = LightUIHelper.getLightMenusId(mode)
        // The !! throws if the slot is still null, for example before init.
        return auraModeCode[id]!!
    }

    /**
     * One side's selection state: custom colors start at 0 and unused, while gradient entries stay
     * null until initMode sets them.
     */
    inner class AuraColorDir : Serializable {
        var selectColorMode = 0
        var selectCustomColorId = 0
        var selectSingleColorId = 0
        var gradientColor = arrayOfNulls<Int>(2)
        var customColor = arrayOfNulls<Int>(4)
        var customColorUsed = arrayOfNulls<Boolean>(4)

        init {
            for (i in customColor.indices) {
                customColor[i] = 0
                customColorUsed[i] = false
            }
        }
    }

    /**
     * One slot's settings. LEFT and RIGHT select the side, and the four mode constants are the
     * values held in selectColorMode.
     */
    inner class AuraDefaultColor : Serializable {
        val LEFT = 0
        val RIGHT = 1
        val SINGLE_STANDARD_MODE = 0
        val SINGLE_CUSTOM_MODE = 1
        val GRADIANT_MODE = 2
        val RANDOM_MODE = 3
        private var auraMode = CommandCode.AURA_MODE.AURA_STATIC
        private val leftAuraColor =
            AuraColorDir()
        private val rightAuraColor =
            AuraColorDir()

        /**
         * Example: AURA_STROBING sets the gradient to -65536 and -16776961 and the color mode to
         * RANDOM_MODE. Any mode not named here gets -0x1000000 twice and SINGLE_STANDARD_MODE.
         */
        fun initMode(mode: CommandCode.AURA_MODE) {

            auraMode = mode
            leftAuraColor.gradientColor =
                if (mode == CommandCode.AURA_MODE.AURA_STATIC) {
                    arrayOf(-16770832, -65487)
                } else if (mode == CommandCode.AURA_MODE.AURA_BREATHING_REVERSE || mode == CommandCode.AURA_MODE.AURA_BREATHING) {
                    arrayOf(-82369, -451299)
                } else if (mode == CommandCode.AURA_MODE.AURA_STROBING) {
                    arrayOf(-65536, -16776961)
                } else {
                    arrayOf(
                        -0x1000000,
                        -0x1000000
                    )
                }
            // A copy, so edits to one side's gradient do not change the other's.
            rightAuraColor.gradientColor =
                Arrays.copyOf(leftAuraColor.gradientColor, leftAuraColor.gradientColor.size)
            // Static and both breathing modes select GRADIANT_MODE, strobing selects RANDOM_MODE,
            // and all others select SINGLE_STANDARD_MODE.
            leftAuraColor.selectColorMode =
                if (mode == CommandCode.AURA_MODE.AURA_STATIC) {
                    GRADIANT_MODE
                } else if (mode == CommandCode.AURA_MODE.AURA_BREATHING_REVERSE || mode == CommandCode.AURA_MODE.AURA_BREATHING) {
                    GRADIANT_MODE
                } else if (mode == CommandCode.AURA_MODE.AURA_STROBING) {
                    RANDOM_MODE
                } else {
                    SINGLE_STANDARD_MODE
                }
            rightAuraColor.selectColorMode = leftAuraColor.selectColorMode
        }

        fun resetColorIndex() {
            leftAuraColor.selectSingleColorId = 0
            rightAuraColor.selectSingleColorId = 0
        }

        fun resetCustomColorUsed() {
            // Clears only the used flags; the four color values on each side are left as they
            // were.
            for (i in 0..3) {
                leftAuraColor.customColorUsed[i] = false
                rightAuraColor.customColorUsed[i] = false
            }
        }

        fun getSelectColorMode(dir: Int): Int {
            // Any value other than LEFT (0) counts as RIGHT, so a dir of 5 reads the right side.
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            return if (rawDir == LEFT) leftAuraColor.selectColorMode else rightAuraColor.selectColorMode
        }

        fun setSelectColorMode(dir: Int, id: Int) {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            if (rawDir == LEFT) leftAuraColor.selectColorMode = id else rightAuraColor.selectColorMode =
                id
        }

        fun getSelectCustomColorId(dir: Int): Int {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            return if (rawDir == LEFT) leftAuraColor.selectCustomColorId else rightAuraColor.selectCustomColorId
        }

        fun setSelectCustomColorId(dir: Int, id: Int) {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            if (rawDir == LEFT) leftAuraColor.selectCustomColorId = id else rightAuraColor.selectCustomColorId =
                id
        }

        fun getSelectStandardColorId(dir: Int): Int {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            return if (rawDir == LEFT) leftAuraColor.selectSingleColorId else rightAuraColor.selectSingleColorId
        }

        fun setSelectStandardColorId(dir: Int, id: Int) {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            if (rawDir == LEFT) leftAuraColor.selectSingleColorId = id else rightAuraColor.selectSingleColorId =
                id
        }

        //Custom color
        fun getCustomColor(dir: Int, id: Int): Int {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            // id must be 0 to 3; entries are non-null from the AuraColorDir constructor, so !!
            // holds unless a loaded array holds nulls.
            return if (rawDir == LEFT) leftAuraColor.customColor[id]!! else rightAuraColor.customColor[id]!!
        }

        fun setCustomColor(dir: Int, id: Int, color: Int) {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            if (rawDir == LEFT) leftAuraColor.customColor[id] = color else rightAuraColor.customColor[id] =
                color
        }

        //CustomColor Used
        fun getCustomUsed(dir: Int, id: Int): Boolean {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            return if (rawDir == LEFT) leftAuraColor.customColorUsed[id]!! else rightAuraColor.customColorUsed[id]!!
        }

        fun setCustomUsed(dir: Int, id: Int, used: Boolean) {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            if (rawDir == LEFT) leftAuraColor.customColorUsed[id] = used else rightAuraColor.customColorUsed[id] =
                used
        }

        //Gradient color
        fun getGradientColor(dir: Int, id: Int): Int {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            // id must be 0 or 1, and the !! throws if initMode has not yet filled the side's
            // gradient.
            return if (rawDir == LEFT) leftAuraColor.gradientColor[id]!! else rightAuraColor.gradientColor[id]!!
        }

        fun setGradientColor(dir: Int, id: Int, color: Int) {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            if (rawDir == LEFT) leftAuraColor.gradientColor[id] = color else rightAuraColor.gradientColor[id] =
                color
        }

        fun getHaveCustomColor(dir: Int): Boolean {
            val rawDir = if (dir == LEFT) LEFT else RIGHT
            // True when any of that side's four used flags is set.
            return if (rawDir == LEFT) leftAuraColor.customColorUsed.contains(true)
            else rightAuraColor.customColorUsed.contains(true)
        }

    }

    /**
     * Does not check that prefs is initialized, so it is safe to call only after init;
     * loadFromPref reaches it only past that check.
     */
    fun getRogPhoneAskDialog() {
        rogPhoneShowAskDialogInTab = prefs.getBoolean(ROG_PHONE_SHOW_ASK_DLG_IN_TAB, true)
        rogPhoneShowAskDialogInRog = prefs.getBoolean(ROG_PHONE_SHOW_ASK_DLG_IN_ROG, true)
    }

    /**
     * Callers set the two flag fields first; this writes them apart from saveToPref.
     */
    fun setRogPhoneAskDialog() {
        if (!::prefs.isInitialized) return
        prefs.edit().putBoolean(ROG_PHONE_SHOW_ASK_DLG_IN_TAB, rogPhoneShowAskDialogInTab)
            .putBoolean(ROG_PHONE_SHOW_ASK_DLG_IN_ROG, rogPhoneShowAskDialogInRog)
            .apply()
    }
}
