package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import kotlin.jvm.internal.Lambda

// Default per-item lambda for the feature grid: yields null for every item.
object DashboardFeatureItemsNullKey : Lambda<Nothing?>(1), kotlin.jvm.functions.Function1<Any?, Nothing?> {
    /**
     * Returns null for any argument, so callers treat every item as having no key of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
