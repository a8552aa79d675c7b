/*
 * Constants identifying vendor 0x1D and two of its feature IDs.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.vendors.gtb

object GtbVendorIDs {
    const val VENDOR_ID = 0x1D

    const val Normal_FEATURE_ID = 1
    const val EQ_FEATURE_ID = 5
}
