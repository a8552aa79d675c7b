/*
 * Selects which EQ information to fetch: the band count or the user-set configuration.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

enum class EqInfoType {
    GET_EQ_BANDS_NUMBER,
    GET_USER_SET_CONFIG
}
