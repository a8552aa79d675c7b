/*
 * A mutable band range paired with the gains for the bands in that range.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

class GainsInfo(var bandStart: Int, var bandEnd: Int, var gains: DoubleArray)
