package com.teltario.rog.librogaccore.ui.intent

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltario.rog.librogaccore.ui.news.ROGNewsItem
import com.teltario.rog.librogaccore.util.Const
import com.teltario.rog.librogapi.RogApi
import com.teltario.rog.libroglogger.RLog
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ROGNewsViewModel @Inject constructor(
    private val rogApi: RogApi
) : ViewModel() {

    private val _uiState = MutableStateFlow<ROGNewsState>(ROGNewsState.Loading)
    val uiState = _uiState.asStateFlow()

    private val _url = MutableStateFlow("")
    val url: StateFlow<String> = _url

    val newsItems: SnapshotStateList<ROGNewsItem> = mutableStateListOf<ROGNewsItem>()
    private val eventPendingItems = mutableStateListOf<ROGNewsItem>()
    private val bannerPendingItems = mutableStateListOf<ROGNewsItem>()

    fun changeCookie() {
        viewModelScope.launch { _uiState.update { ROGNewsState.Loading } }
    }

    fun onHideWebView() {
        _uiState.update { ROGNewsState.Normal }
    }

    fun onCellClicked(link: String) {
        _url.update { link }
        _uiState.update { ROGNewsState.WebView }
    }

    fun checkNetwork(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            viewModelScope.launch {
                rogApi.requestCountry()
                cleanList()
                // Each async is started only when called here, so event, banner and video fetches
                // run one after another, and the list order is events, banners, video, then
                // held-back items.
                newsItems.addAll(getEventListAsync().await())
                newsItems.addAll(getBannerListAsync().await())
                getYTVideoAsync().await()?.let {
                    newsItems.add(it)
                }
                pushPendingItems()
                _uiState.update { ROGNewsState.Normal }
            }
        } else {
            // The lists are left as they are when offline; only the state changes.
            _uiState.update { ROGNewsState.NetworkError }
        }
    }

    fun reload() {
        // Only clears and signals Loading; it fetches nothing until checkNetwork is called again.
        cleanList()
        _uiState.update { ROGNewsState.Loading }
    }

    // Held-back event and banner items are appended after everything else has loaded.
    private fun pushPendingItems() {
        for (newsItem in eventPendingItems) {
            newsItems.add(newsItem)
        }
        for (newsItem in bannerPendingItems) {
            newsItems.add(newsItem)
        }
    }

    /**
     * Clearing the pending lists too keeps a repeated checkNetwork from appending stale held-back
     * items.
     */
    private fun cleanList() {
        newsItems.clear()
        eventPendingItems.clear()
        bannerPendingItems.clear()
    }

    private fun getEventListAsync() = viewModelScope.async {
        withContext(Dispatchers.Default) {
            // The event items returned by this block are only those at indexes 0 to 2; the rest
            // are held back for pushPendingItems.
            eventList@ arrayListOf<ROGNewsItem>().apply {
                RLog.d("getEventList")
                // Asks for 20 events. The date text keeps the part of each date before the first
                // space and joins start and end with "-".
                rogApi.getEventList(
                    1,
                    1,
                    20
                )
                    .forEachIndexed { index, eventData ->
                        ROGNewsItem(
                            eventData.eventLink,
                            rogApi.getImage(eventData.eventBanner),
                            "${eventData.startDate.split(" ")[0]}-${eventData.endDate.split(" ")[0]}",
                            eventData.eventTitle,
                            ""
                        ).let {
                            // Indexes 0, 1 and 2 are shown first, so at most three events come
                            // before the banners.
                            if (index < 3) {
                                RLog.d("newsItems ad ${it.title}")
                                add(it)
                            } else {
                                eventPendingItems.add(it)
                            }
                        }
                    }
            }
        }
    }

    private fun getBannerListAsync() = viewModelScope.async {
        withContext(Dispatchers.Default) {
            bannerList@ arrayListOf<ROGNewsItem>().apply {
                RLog.d("getBannerList")
                // Stays 1 when the website list is null or no isoCode matches the country. If
                // several match, the last match wins.
                var divisionCode = 1
                rogApi.getWebsiteId()?.let { websiteList ->
                    websiteList.forEach { website ->
                        if (rogApi.country == website.isoCode) {
                            divisionCode = website.websiteId
                        }
                    }
                }
                // A null anywhere in the response chain yields no banners and no held-back
                // banners.
                rogApi.getBannerList(divisionCode, 0)
                    ?.collection
                    ?.banner
                    ?.forEachIndexed { index, bannerData ->
                        ROGNewsItem(
                            bannerData.link,
                            rogApi.getImage(bannerData.mobileItem.content.mobile),
                            bannerData.linkText,
                            bannerData.bannerName,
                            bannerData.description
                        ).let {
                            // Indexes 0 and 1 go straight into newsItems, not into the returned
                            // list, which stays empty. Later banners are held back.
                            if (index > 1) {
                                bannerPendingItems.add(it)
                            } else {
                                RLog.d("newsItems ad ${it.title}")
                                newsItems.add(it)
                            }
                        }
                    }
            }
        }
    }

    private fun getYTVideoAsync() = viewModelScope.async {
        withContext(Dispatchers.Default) {
            // Yields null when there is no snippet, and then no video item is added.
            rogApi.getLatestYtSnippet(
                Const.MAX_YOUTUBE_RESULT
            )?.let { playList ->
                ROGNewsItem(
                    "https://www.youtube.com/watch?v=${playList.id.videoId}",
                    rogApi.getImage(playList.snippet.thumbnails.default.url),
                    playList.snippet.publishedAt,
                    playList.snippet.title,
                    playList.snippet.description
                )
            }
        }
    }
}
