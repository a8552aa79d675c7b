/*
 * Renders one cell of the feature grid: the grid's index is turned into an ItemFeature, which is
 * drawn with BuildFeatureListItem.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

class DashboardFeatureItemsContent(private val items: List<ItemFeature>,
                               private val navHostController: NavHostController) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val item = items[index]
        with(scope) {
            BuildFeatureListItem(item.name, item.icon, item.route, item.showBadge, navHostController)
        }
    }
}
