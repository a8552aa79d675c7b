/*
 * Empty view model that can be built through its injectable no-argument constructor.
 */
package com.teltario.rog.libsampleplugin.compose

import androidx.lifecycle.ViewModel
import javax.inject.Inject

class SampleViewModel @Inject constructor() : ViewModel() {
}
