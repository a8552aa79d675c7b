/*
 * Chooses whether ROGBorder draws all four corner accents or omits the top-right.
 */
package com.teltario.rog.libroguicore.ui.control

enum class ROGBorderType {
    ALL,
    WITHOUT_RIGHT_TOP
}
