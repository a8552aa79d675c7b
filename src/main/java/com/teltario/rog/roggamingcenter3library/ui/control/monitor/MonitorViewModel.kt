/*
 * Empty ViewModel bound as vm in the monitor layout; holds no state.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.monitor

import androidx.lifecycle.ViewModel

class MonitorViewModel : ViewModel() {

}
