/*
 * Maps level codes 0 to 3 onto constants; valueOf returns null for any other code.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class ANCLevelStatus(val value: Int) {
    AUTO(0), LOW(1), MEDIUM(2), HIGH(3);

    companion object {
        val values = values()

        fun valueOf(value: Int): ANCLevelStatus? {
            return values.find {
                it.value == value
            }
        }
    }


}
