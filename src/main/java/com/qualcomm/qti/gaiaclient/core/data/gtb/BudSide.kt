/*
 * Earbud sides, with Right holding 0x00 and Left holding 0x01.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

enum class BudSide(val value: Int) {
    Right(0x00),
    Left(0x01)
}
