package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

/**
 * BOTH lets one value cover the left and right sides together.
 */
internal enum class Side { LEFT, RIGHT, BOTH }
