/*
 * Groups gesture entries under an optional title; both default to null and empty.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

internal class GestureItem(val title: String? = null, val list: List<GestureInfo> = emptyList())
