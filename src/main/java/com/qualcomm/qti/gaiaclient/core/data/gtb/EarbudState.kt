/*
 * Earbud state; the JvmName getters give Java callers getIsSync and getIsBleAndEdr.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

class EarbudState(
    val primaryBud: BudSide,
    @get:JvmName("getIsSync") val isSync: Int,
    @get:JvmName("getIsBleAndEdr") val isBleAndEdr: Int
)
