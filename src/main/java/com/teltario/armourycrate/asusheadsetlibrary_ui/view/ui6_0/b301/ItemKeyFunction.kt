/*
 * Maps a grid index to the key of that item.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

val ItemKeyFunction: (key: (Any?) -> Any, items: List<Any?>) -> (Int) -> Any = { key, items ->
    { index -> key(items[index]) }
}
