package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

/**
 * One page of the hotkey guide: its picture and text, the gestures it shows, the earbud side and
 * each side's function list picture and order text. Ids left null are not shown.
 */
internal class PageData(
    val icon: Int? = null,
    val content: Int,
    val gestures: List<Gesture>,
    val side: Side,
    val leftRes: Int? = null,
    val rightRes: Int? = null,
    val leftOrder: Int? = null,
    val rightOrder: Int? = null
)
