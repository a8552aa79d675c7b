/*
 * Holds one news entry whose only optional field is the bitmap, and whose data-class equality
 * compares all five fields.
 */
package com.teltario.rog.librogaccore.ui.news

import android.graphics.Bitmap

data class ROGNewsItem(
    val link: String,
    val bitmap: Bitmap?,
    val date: String,
    val title: String,
    val description: String
)
