/*
 * Empty ViewModel with no state or behavior.
 */
package com.teltario.rog.librogcore.ui.news

import androidx.lifecycle.ViewModel

class NewsViewModel : ViewModel() {
}
