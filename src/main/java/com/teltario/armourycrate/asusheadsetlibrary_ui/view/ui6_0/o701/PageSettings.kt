/*
 * Holds UI state for several settings pages, grouped by page. Each property delegates to a Compose
 * snapshot state holder, so a composable that reads it during composition recomposes when the
 * property is assigned.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

class PageSettings {

    //Audio set page
    var audioIsSoundOptimization : Boolean by mutableStateOf(true)
    var audioIsAudioFinish : Boolean by mutableStateOf(false)
    var audioIsANCFinish : Boolean by mutableStateOf(false)
    var audioIsDropDownMenuClicked : Boolean by mutableStateOf(false)

    //Equalizer set page
    var eqIsFinish : Boolean by mutableStateOf(false)
    /**
     * mutableIntStateOf keeps the Int unboxed. The index starts at 0.
     */
    var eqCurrentIndex: Int by mutableIntStateOf(0)

    //Lighting set page
    var lightingIsDropDownMenuClicked : Boolean by mutableStateOf(false)
    var lightingIsFinish : Boolean by mutableStateOf(false)

    var lightingSettingIsStandardColor : Boolean by mutableStateOf(true)
    /**
     * These are nullable, so they use mutableStateOf, because the primitive state holders cannot
     * hold null. This colour and the custom colour below both start as null.
     */
    var lightingSettingCurrentStandardColor : Long? by mutableStateOf(null)
    var lightingSettingCurrentCustomColor : Long? by mutableStateOf(null)
    var lightingSettingCurrentStandardColorId : Int by mutableIntStateOf(0)
    var lightingSettingCurrentCustomColorId : Int by mutableIntStateOf(0)
    /**
     * The list references are fixed, so readers are notified when entries are added, removed or
     * replaced, not when a property is reassigned. Both lists start empty.
     */
    val lightingSettingStandardColorList : SnapshotStateList<MutablePair> = mutableStateListOf()
    val lightingSettingCustomColorList : SnapshotStateList<MutablePair> = mutableStateListOf()

    //Power & Auto off set page
    var powerIsLowPowerDropDownMenuClicked : Boolean by mutableStateOf(false)
    var powerIsIdleDropDownMenuClicked : Boolean by mutableStateOf(false)

    //Multipoint device set page
    var multipointShowBottomDialog : Boolean by mutableStateOf(false)
    var multipointShowTooltipInfo : Boolean by mutableStateOf(false)
    var multipointSelectKey : String? by mutableStateOf(null)
    var multipointAddIcon: Int? by mutableStateOf(null)

    //Setting page
    var settingIsDropDownMenuClicked : Boolean by mutableStateOf(false)

    //HotKey set page
    var hotkeyIsLeft : Boolean by mutableStateOf(true)
    /**
     * Starts null, so no hotkey ID is set until one is assigned.
     */
    var hotkeySettingCurrentSelectID : Int? by mutableStateOf(null)
}
