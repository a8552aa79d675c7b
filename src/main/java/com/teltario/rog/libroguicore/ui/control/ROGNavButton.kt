/*
 * Holds a navigation button's label, drawable resource id, route string and content description,
 * which is empty by default.
 */
package com.teltario.rog.libroguicore.ui.control

data class ROGNavButton(
    val name:String,
    val drawableRes:Int,
    val route:String,
    val contentDescription:String = ""
)
