/*
 * A two-state on/off switch, with OFF holding 0 and ON holding 1.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

enum class FeatureStatus(val value: Int) {
    OFF(0),
    ON(1);
}
