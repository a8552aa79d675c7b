/*
 * Keeps a fixed table of KeySetting entries, one per key, and answers layout questions from it:
 * which keys a panel shows, how large a key is drawn and which remap-menu position a key has. The
 * menu lookups run both ways between a key index and a menu position. Anything outside the menu
 * means the disable item or KEY_NONE.
 */
package com.teltario.tessen

import android.graphics.Point
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.KEY_CODE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.ROG_SWITCH_FEATURE

/**
 * Where each of the 20 keys is drawn on the front, back and top pictures, and the menus of the
 * remap dialog. Positions are on a 0..1000 scale of the picture; entry i is key ordinal i + 1.
 */
object ButtonUIHelper {
    enum class PANEL_CODE { FRONT_PANEL, BACK_PANEL, TOP_PANEL }

    enum class KEY_STATUS { NORMAL, PRESS, CHANGE, FOCUS, CHANGE_FOCUS }

    class KeySetting(
        private val keyCode: KEY_CODE,
        val nameId: Int,
        val keyDrawableId: Int,
        val panelCode: PANEL_CODE,
        val imagePosition: Point,
        val linePaths: ArrayList<Point>
    ) {
        fun getKeyCode(): KEY_CODE = keyCode
    }

    /**
     * Builds the key's line path from its label column labelX to the key, both at y + 20. KEY_UP
     * at (170, 300) with labelX 5 gets (5, 320) to (190, 320). labelX is 5 for left keys, 1005 for
     * right keys and 500 for middle keys.
     */
    private fun key(code: KEY_CODE, nameId: Int, drawableId: Int, panel: PANEL_CODE, x: Int, y: Int, labelX: Int) =
        KeySetting(code, nameId, drawableId, panel, Point(x, y), arrayListOf(Point(labelX, y + 20), Point(x + 20, y + 20)))

    /**
     * Order matters: getPanelKeyIds returns ids in this order, and the index mapping in the
     * comment above depends on it.
     */
    val keySettings = arrayOf(
        key(KEY_CODE.KEY_UP, R.string.key_up, R.drawable.key_arrow, PANEL_CODE.FRONT_PANEL, 170, 300, 5),
        key(KEY_CODE.KEY_RIGHT, R.string.key_right, R.drawable.key_arrow_right, PANEL_CODE.FRONT_PANEL, 220, 400, 5),
        key(KEY_CODE.KEY_DOWN, R.string.key_down, R.drawable.key_arrow_down, PANEL_CODE.FRONT_PANEL, 170, 500, 5),
        key(KEY_CODE.KEY_LEFT, R.string.key_left, R.drawable.key_arrow_left, PANEL_CODE.FRONT_PANEL, 120, 400, 5),
        key(KEY_CODE.KEY_A, R.string.key_a, R.drawable.key_a, PANEL_CODE.FRONT_PANEL, 820, 500, 1005),
        key(KEY_CODE.KEY_B, R.string.key_b, R.drawable.key_b, PANEL_CODE.FRONT_PANEL, 870, 400, 1005),
        key(KEY_CODE.KEY_X, R.string.key_x, R.drawable.key_x, PANEL_CODE.FRONT_PANEL, 770, 400, 1005),
        key(KEY_CODE.KEY_Y, R.string.key_y, R.drawable.key_y, PANEL_CODE.FRONT_PANEL, 820, 300, 1005),
        key(KEY_CODE.KEY_L1, R.string.key_l1, R.drawable.key_l1, PANEL_CODE.TOP_PANEL, 150, 600, 5),
        key(KEY_CODE.KEY_R1, R.string.key_r1, R.drawable.key_r1, PANEL_CODE.TOP_PANEL, 800, 600, 1005),
        key(KEY_CODE.KEY_THB_L, R.string.key_l3, R.drawable.key_lr3, PANEL_CODE.FRONT_PANEL, 170, 700, 5),
        key(KEY_CODE.KEY_THB_R, R.string.key_r3, R.drawable.key_lr3, PANEL_CODE.FRONT_PANEL, 820, 700, 1005),
        key(KEY_CODE.KEY_ROG, R.string.key_rog, R.drawable.key_rog, PANEL_CODE.FRONT_PANEL, 480, 300, 500),
        key(KEY_CODE.KEY_MENU, R.string.key_menu, R.drawable.key_menu, PANEL_CODE.FRONT_PANEL, 560, 500, 500),
        key(KEY_CODE.KEY_HOME, R.string.key_home, R.drawable.key_home, PANEL_CODE.FRONT_PANEL, 480, 650, 500),
        key(KEY_CODE.KEY_VIEW, R.string.key_option, R.drawable.key_view, PANEL_CODE.FRONT_PANEL, 400, 500, 500),
        key(KEY_CODE.KEY_M1, R.string.key_m1, R.drawable.key_m1, PANEL_CODE.BACK_PANEL, 250, 500, 5),
        key(KEY_CODE.KEY_M2, R.string.key_m2, R.drawable.key_m2, PANEL_CODE.BACK_PANEL, 700, 500, 1005),
        key(KEY_CODE.KEY_L2, R.string.key_l2, R.drawable.key_l2, PANEL_CODE.TOP_PANEL, 150, 350, 5),
        key(KEY_CODE.KEY_R2, R.string.key_r2, R.drawable.key_r2, PANEL_CODE.TOP_PANEL, 800, 350, 1005)
    )

    /** The keys offered in R.array.remapping_buttons, in its order; its last item is "disable". */
    private val remappingMenu = arrayOf(
        KEY_CODE.KEY_UP, KEY_CODE.KEY_RIGHT, KEY_CODE.KEY_DOWN, KEY_CODE.KEY_LEFT,
        KEY_CODE.KEY_A, KEY_CODE.KEY_B, KEY_CODE.KEY_X, KEY_CODE.KEY_Y,
        KEY_CODE.KEY_L1, KEY_CODE.KEY_R1, KEY_CODE.KEY_THB_L, KEY_CODE.KEY_THB_R,
        KEY_CODE.KEY_L2, KEY_CODE.KEY_R2
    )

    /** Menu position of the key at index [mapIndex] (ordinal - 1); unknown keys land on the last item. */
    fun getRemappingMenusId(mapIndex: Int): Int {
        // A key that is not in the menu, such as KEY_M1 or KEY_HOME, gives remappingMenu.size,
        // which is 14, the disable item.
        val i = remappingMenu.indexOfFirst { it.ordinal == mapIndex + 1 }
        return if (i < 0) remappingMenu.size else i
    }

    /**
     * Inverse of getRemappingMenusId: 0 gives KEY_UP and 13 gives KEY_R2, while 14 (disable),
     * negative and larger positions give KEY_NONE.
     */
    fun getKeyCodeFromIndex(menuId: Int): KEY_CODE = remappingMenu.getOrElse(menuId) { KEY_CODE.KEY_NONE }

    fun getRogFeatureString(feature: ROG_SWITCH_FEATURE): Int = when (feature) {
        ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING -> R.string.screenshot_screen_recording
        ROG_SWITCH_FEATURE.BACK_TO_APP -> R.string.back_to_armoury_crate
        ROG_SWITCH_FEATURE.BTN_REMAPPING_ACTIVATOR -> R.string.button_remapping_activator
        // Both colour effect features share one string.
        ROG_SWITCH_FEATURE.CHANGE_COLOR_EFFECT, ROG_SWITCH_FEATURE.ROG_CHANGE_COLOR_EFFECT -> R.string.change_light_effect
        else -> R.string.empty
    }

    /**
     * Home, menu and option are left out, but ROG stays. The front panel gives 11 ids, the top
     * panel gives L1, R1, L2 and R2, and the back panel gives M1 and M2.
     */
    fun getPanelKeyIds(panel: PANEL_CODE): IntArray =
        keySettings.filter { it.panelCode == panel && !isNonRemappingKey(it.nameId) }.map { it.nameId }.toIntArray()

    fun isRogKey(nameId: Int): Boolean = nameId == R.string.key_rog

    /**
     * key_option is the name of KEY_VIEW, so the view key is excluded as well.
     */
    fun isNonRemappingKey(nameId: Int): Boolean =
        nameId == R.string.key_home || nameId == R.string.key_menu || nameId == R.string.key_option

    /** Key size in pixels for a picture [panelWidth] wide: shoulder keys are wider than tall. */
    fun getScaleImageSize(nameId: Int, panelWidth: Int): Point {
        // Integer arithmetic: a 1080 px picture gives 6480 / 100 = 64, so a key is 64 x 64, or 128
        // x 64 for L1, R1, L2 and R2.
        val side = panelWidth * 6 / 100
        val wide = nameId == R.string.key_l1 || nameId == R.string.key_r1 ||
            nameId == R.string.key_l2 || nameId == R.string.key_r2
        return if (wide) Point(side * 2, side) else Point(side, side)
    }

    fun getFocusScaleImageSize(nameId: Int, panelWidth: Int, strokeWidth: Int): Point {
        val size = getScaleImageSize(nameId, panelWidth)
        // strokeWidth is added once per axis, so a 64 x 64 key with a stroke of 4 becomes 68 x 68.
        return Point(size.x + strokeWidth, size.y + strokeWidth)
    }
}
