/*
 * An empty ViewModel that holds no state and adds no behaviour.
 */
package com.teltario.rog.roggamingcenter3library.ui.news

import androidx.lifecycle.ViewModel

class NewsViewModel : ViewModel() {
}
