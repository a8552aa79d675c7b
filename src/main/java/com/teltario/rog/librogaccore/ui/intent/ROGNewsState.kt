/*
 * Lists the news screen's states; a network error uses code -1.
 */
package com.teltario.rog.librogaccore.ui.intent

enum class ROGNewsState(val `val`: Int) {
    NetworkError(-1),
    Loading(0),
    Normal(1),
    WebView(2);
}
