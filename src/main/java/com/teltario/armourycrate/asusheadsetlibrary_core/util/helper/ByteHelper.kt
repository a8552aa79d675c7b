/*
 * Converts between Byte and Boolean in both directions, for Kotlin and Java callers.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

object ByteHelper {
    /**
     * Only the byte 1 counts as true; 0, 2 and -1 all count as false.
     */
    fun Byte.toBoolean(): Boolean = this.toInt() == 1

    fun Boolean.toByte(): Byte = if (this)1 else 0

    @JvmName("byteToBoolean")
    fun toBoolean(value: Byte): Boolean = value.toBoolean()

    @JvmName("booleanToByte")
    fun toByte(value: Boolean): Byte = value.toByte()



}
