/*
 * Only V1_BLUETOOTH gets past GaiaClientService.connect; the others give CONNECTION_FAILED.
 */
package com.qualcomm.qti.gaiaclient.core

/**
 * The GAIA version and transport a device speaks: it picks the frame format and the link.
 */
enum class FormatType {
    V1_BLUETOOTH,
    V1_USB,
    V2_BLUETOOTH,
    V2_USB
}
