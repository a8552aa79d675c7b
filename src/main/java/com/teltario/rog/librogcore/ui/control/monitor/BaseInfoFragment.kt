/*
 * Base page for the monitor screen that subscribes itself to AppService monitor data. It adds
 * itself as a listener on every resume and removes itself when its view is destroyed and again
 * when the fragment is destroyed.
 */
package com.teltario.rog.librogcore.ui.control.monitor

import androidx.fragment.app.Fragment

import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.service.listener.MonitorDataListener
import com.teltario.rog.librogcore.service.pojo.PCInfo

open class BaseInfoFragment : Fragment(), MonitorDataListener {
    override fun onPcInfoChanged(pcInfo: PCInfo) {
        TODO("Not yet implemented")
    }

    override fun onResume() {
        super.onResume()
        AppService.addMonitorDataListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppService.removeMonitorDataListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppService.removeMonitorDataListener(this)
    }
}
