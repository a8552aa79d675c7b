package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

/**
 * BOTH lets one value cover the left and right sides together. RIGHT_LEFT and RIGHT_LEFT_ADS mark
 * guide pages that show both sides' function lists.
 */
internal enum class Side { LEFT, RIGHT, BOTH, RIGHT_LEFT, RIGHT_LEFT_ADS }
