/*
 * Turns a per-item key function into an index-based one by fetching items[index] and passing it to
 * key.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import kotlin.jvm.internal.Lambda

class DashboardFeatureItemsKey(private val key     : (ItemFeature) -> Any,
                           private val items   : List<ItemFeature> )
    : Lambda<Any>(1), kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int) = key.invoke(items[index])
}
