/*
 * Builds a ROGPager demo. pagerDemo gives a 400 dp wide pager three ROGPagerItem entries, titled
 * Tab 0 to Tab 2. Each entry pairs with one of the page0 to page2 lambdas below, and each of those
 * fills its page with a Text in the theme's primary text colour.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

internal object ComposableSingletonsROGPager {
    /**
     * page0 to page2 are read when this lambda runs, not when it is created. Declaring them after
     * pagerDemo therefore works, as long as pagerDemo is not called while the object is still
     * initialising.
     */
    internal var pagerDemo: @Composable () -> Unit = {
        ROGPager(
            modifier = Modifier.width(400.dp),
            items = listOf(
                ROGPagerItem(
                    title = "Tab 0",
                    pageContent = page0,
                ),
                ROGPagerItem(
                    title = "Tab 1",
                    pageContent = page1,
                ),
                ROGPagerItem(
                    title = "Tab 2",
                    pageContent = page2,
                ),
            ),
        )
    }

    /**
     * The three page lambdas differ only in their label. Reassigning one of these vars before
     * pagerDemo runs changes what its tab shows.
     */
    internal var page0 = @Composable {
        Text(
            text = "Page: 0",
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxSize(),
            color = ROGColorScheme.textPrimary,
        )
    }

    internal var page1 = @Composable {
        Text(
            text = "Page: 1",
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxSize(),
            color = ROGColorScheme.textPrimary,
        )
    }

    internal var page2 = @Composable {
        Text(
            text = "Page: 2",
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxSize(),
            color = ROGColorScheme.textPrimary,
        )
    }
}
