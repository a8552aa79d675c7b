/*
 * Maps five ordered mode levels to the integers 0 through 4.
 */
package com.teltario.armourycrate.headsetlib.utils.gaia

enum class NRMode(val value: Int) {
    ULTRA_LOW(0),
    LOW(1),
    MID(2),
    HIGH(3),
    ULTRA_HIGH(4)
}
