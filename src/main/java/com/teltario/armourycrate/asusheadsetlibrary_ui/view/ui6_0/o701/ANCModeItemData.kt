/*
 * Pairs an ANC mode with the image and label resources shown for it.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus

data class ANCModeItemData (
    val key: ANCModeStatus,
    val imageRes: Int,
    val labelRes: Int
)
