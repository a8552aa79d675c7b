/*
 * Circle model whose `in` check treats a point exactly on the boundary, at distance equal to
 * radius, as inside.
 */
package com.altezo.alwan.model

import androidx.compose.ui.geometry.Offset
import com.altezo.alwan.ktx.distanceTo

internal data class Circle(val center: Offset, val radius: Float) {
    operator fun contains(point: Offset) =
        point.distanceTo(center) <= radius
}
