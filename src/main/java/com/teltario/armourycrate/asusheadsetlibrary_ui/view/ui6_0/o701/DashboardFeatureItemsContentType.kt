/*
 * Adapts a per-item content-type function to the index-based form a lazy grid expects, looking
 * each index up in items first.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import kotlin.jvm.internal.Lambda

class DashboardFeatureItemsContentType(private val contentType: (ItemFeature) -> Any?,
                                   private val items      : List<ItemFeature>)
    : Lambda<Any?>(1), kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
