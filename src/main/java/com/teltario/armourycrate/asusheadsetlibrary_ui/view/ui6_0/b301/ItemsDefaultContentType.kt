/*
 * Content-type function that returns null for every item.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

object ItemsDefaultContentType: Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? =
        null
}
