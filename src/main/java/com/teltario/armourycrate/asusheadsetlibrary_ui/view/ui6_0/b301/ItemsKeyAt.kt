package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

// Maps an item position to the key of the item at that position.
class ItemsKeyAt (
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; the key function sees the raw
     * item.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
