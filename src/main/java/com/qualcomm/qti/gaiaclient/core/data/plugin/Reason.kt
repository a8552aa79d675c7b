package com.qualcomm.qti.gaiaclient.core.data.plugin

/**
 * Defines the different reasons that can cause an action to fail.
 */
enum class Reason {

    /**
     * No response from the peripheral.
     */
    NO_RESPONSE,

    /**
     * The sending failed.
     */
    SENDING_FAILED,
}
