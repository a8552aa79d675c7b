/*
 * ViewModel with no state, bound to the monitor layout as vm.
 */
package com.teltario.rog.librogcore.ui.control.monitor

import androidx.lifecycle.ViewModel

class MonitorViewModel : ViewModel()
