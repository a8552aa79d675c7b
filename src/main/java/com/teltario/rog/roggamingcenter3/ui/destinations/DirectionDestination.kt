/*
 * Joins the app's Unit-argument typed destination with the library's direction destination spec.
 */
package com.teltario.rog.roggamingcenter3.ui.destinations

import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

interface DirectionDestination : TypedDestination<Unit>, DirectionDestinationSpec
