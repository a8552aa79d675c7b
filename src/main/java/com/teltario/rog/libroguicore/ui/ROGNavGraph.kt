/*
 * Annotation for the default Compose Destinations graph; start marks its start destination.
 */
package com.teltario.rog.libroguicore.ui

import com.ramcosta.composedestinations.annotation.NavGraph

@NavGraph(default = true)
annotation class ROGNavGraph(
    val start: Boolean = false
)
