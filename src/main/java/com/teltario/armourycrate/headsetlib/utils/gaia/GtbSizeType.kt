/*
 * Names size kinds; size is a var, so any assignment changes that constant process-wide.
 */
package com.teltario.armourycrate.headsetlib.utils.gaia

enum class GtbSizeType(var size: Int) {
    EXPECTED(-1),
    SET(250),
    AVAILABLE(250),
    DEFAULT(250)
}
