/*
 * Default key function that returns null for any item.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

val ItemsDefaultKey: (Any?) -> Nothing? = { null }
