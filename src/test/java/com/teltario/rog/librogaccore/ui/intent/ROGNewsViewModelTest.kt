/*
 * Tests ROGNewsViewModel directly against the StandIn API, with no activity. The load helper
 * builds a view model, reports the network as up and waits until uiState leaves Loading. Each test
 * then checks the final state, the titles and bitmaps in newsItems, or the switch to WebView after
 * a cell click. In the offline case nothing is awaited, because checkNetwork(false) must already
 * have set NetworkError when it returns.
 */
package com.teltario.rog.librogaccore.ui.intent

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.standin.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** News from the stand-in: three events, two banners, the newest video, then the held-back items. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ROGNewsViewModelTest {
    @After
    fun clear() { System.clearProperty("rog.server") }

    /**
     * Fails the test if the state is still Loading when StandIn.waitFor gives up. The caller must
     * start the server or call StandIn.down before this.
     */
    private fun load(): ROGNewsViewModel {
        val viewModel = ROGNewsViewModel(StandIn.rogApi())
        viewModel.checkNetwork(true)
        assertTrue(StandIn.waitFor { viewModel.uiState.value != ROGNewsState.Loading })
        return viewModel
    }

    @Test
    fun newsLoadsAndAnItemOpensInTheWebView() {
        val server = StandIn.start()
        val viewModel = load()
        // The server is stopped only after load has returned, so the whole fetch, images included,
        // has been served by then.
        server.stop()
        assertEquals(ROGNewsState.Normal, viewModel.uiState.value)
        assertEquals(listOf("Autumn tournament", "Rig of the month", "Streamer week", "Headset TW", "Controller TW",
            "Tuning your headset", "Winter giveaway", "Phone TW"), viewModel.newsItems.map { it.title })
        // Every item needs a bitmap, which shows the images were fetched as well as the titles.
        assertTrue(viewModel.newsItems.all { it.bitmap != null })
        // Index 5 is "Tuning your headset", the video item. Clicking its link sets the state to
        // WebView and puts the watch URL into url.
        viewModel.onCellClicked(viewModel.newsItems[5].link)
        assertEquals(ROGNewsState.WebView, viewModel.uiState.value)
        assertEquals("https://www.youtube.com/watch?v=vid0002", viewModel.url.value)
    }

    @Test
    fun serverDownLeavesAnEmptyList() {
        // With no server, loading still ends in Normal with an empty list, not in an error state.
        StandIn.down()
        val viewModel = load()
        assertEquals(ROGNewsState.Normal, viewModel.uiState.value)
        assertTrue(viewModel.newsItems.isEmpty())
    }

    @Test
    fun offlineShowsTheNetworkError() {
        val viewModel = ROGNewsViewModel(StandIn.rogApi())
        viewModel.checkNetwork(false)
        assertEquals(ROGNewsState.NetworkError, viewModel.uiState.value)
    }
}
