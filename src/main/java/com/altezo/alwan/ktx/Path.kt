/*
 * Adds a circle to a path as the oval inside the square Rect built from circle.center and
 * circle.radius.
 */
package com.altezo.alwan.ktx

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import com.altezo.alwan.model.Circle

internal fun Path.addCircle(circle: Circle) = addOval(Rect(circle.center, circle.radius))
