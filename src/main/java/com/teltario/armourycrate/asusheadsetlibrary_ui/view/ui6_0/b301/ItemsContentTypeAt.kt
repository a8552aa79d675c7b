package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

// Maps an item position to the content type of the item at that position.
class ItemsContentTypeAt (
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; a null result leaves the item
     * without a content type.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
