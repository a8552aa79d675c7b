/*
 * Two failure reasons: setup failed, or an established link was lost.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.communication

enum class CommunicationError {
    INITIALISATION_FAILED,
    CONNECTION_LOST
}
