/*
 * Battery percentages for the primary and secondary buds and a firmware-version integer array.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

class EarbudValue(val primaryBatteryPercentage: Int, val secondaryBatteryPercentage: Int, val firmwareVersion: IntArray)
