/*
 * Holds the charger's battery percentage and its charging and connection flags as integers.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

class ChargerStatus(val batteryPercentage: Int, val isCharging: Int, val isConnect: Int)
