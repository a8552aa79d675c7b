/*
 * The charger lid states, including Unknown for when neither state applies.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

enum class ChargerLidStatus {
    Close,
    Open,
    Unknown,
}
