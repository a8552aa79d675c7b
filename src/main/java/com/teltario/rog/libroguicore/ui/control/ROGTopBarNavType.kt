/*
 * Names the three navigation button kinds a top bar can use.
 */
package com.teltario.rog.libroguicore.ui.control

enum class ROGTopBarNavType {
    BACK,
    HAMBURGER,
    CANCEL,
}
