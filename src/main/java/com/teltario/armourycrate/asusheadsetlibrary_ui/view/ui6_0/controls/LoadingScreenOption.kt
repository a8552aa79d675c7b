/*
 * Holds two observable Compose states: status text, initially empty, and integer progress,
 * initially zero.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

class LoadingScreenOption {
    var status : MutableState<String> = mutableStateOf("")
    /**
     * Backed by an int-specialised state holder.
     */
    var progress : MutableState<Int> = mutableIntStateOf(0)
}
