/*
 * Euclidean distance between two offsets: the square root of the summed squared differences.
 */
package com.altezo.alwan.ktx

import androidx.compose.ui.geometry.Offset
import kotlin.math.sqrt

internal fun Offset.distanceTo(offset: Offset): Float =
    sqrt((offset.x - x) * (offset.x - x) + (offset.y - y) * (offset.y - y))
