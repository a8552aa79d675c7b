/*
 * Maps a grid index to the content type of that item.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

val ItemContentTypeFunction: (contentType: (Any?) -> Any?, items: List<Any?>) -> (Int) -> Any? = { contentType, items ->
    { index -> contentType(items[index]) }
}
