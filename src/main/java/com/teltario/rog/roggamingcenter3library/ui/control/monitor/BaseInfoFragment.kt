/*
 * Base for the monitor pages: each instance subscribes to AppService for PCInfo updates in
 * onResume and unsubscribes once its view or the fragment is destroyed, so subclasses override
 * onPcInfoChanged.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.monitor

import androidx.fragment.app.Fragment
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.service.listener.MonitorDataListener
import com.teltario.rog.roggamingcenter3library.service.pojo.PCInfo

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
        // Removing here stops updates once the view is gone, even while the fragment itself
        // survives.
        AppService.removeMonitorDataListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppService.removeMonitorDataListener(this)
    }
}
