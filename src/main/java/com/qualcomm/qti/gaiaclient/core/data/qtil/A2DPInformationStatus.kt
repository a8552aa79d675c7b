/*
 * Converts integer codec codes into constants and back through value.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

enum class A2DPInformationStatus(val value: Int) {
    SBC(0), //SBC
    AAC(1),//AAC
    LDAC(2), //LDAC
    NO(255);//不支持


    companion object {
        val values = values()

        /**
         * Linear search over the cached values; unknown codes give null.
         */
        fun valueOf(value:Int): A2DPInformationStatus? {
            return values.find {
                it.value == value
            }
        }
    }

}
