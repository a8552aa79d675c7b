/*
 * Runs the control screen: a data-bound layout with a bottom navigation bar (navViewBot) whose
 * taps swap one of four child fragments into fragmentContainer through the child fragment manager.
 * Each resume checks AppService.isConnected(); if it is false, the screen opens ConnectionActivity
 * and finishes the host activity, then shows the power-mode page either way.
 */
package com.teltario.rog.librogcore.ui.control

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentControlBinding
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.conn.ConnectionActivity
import com.teltario.rog.librogcore.ui.control.appconfig.AppConfigFragment
import com.teltario.rog.librogcore.ui.control.monitor.MonitorFragment
import com.teltario.rog.librogcore.ui.control.power.PowerModeFragment
import com.teltario.rog.librogcore.ui.control.systemconfig.SystemConfigFragment
import com.google.android.material.navigation.NavigationBarView

class ControlFragment : Fragment(), NavigationBarView.OnItemSelectedListener {

    private lateinit var viewModel: ControlViewModel
    private lateinit var binding: FragmentControlBinding

    /**
     * Keys are bottom-bar menu ids. Each value is built once with this fragment and reused for
     * every later selection of that id.
     */
    private val fragmentMap: Map<Int, Fragment> = mapOf(
        R.id.nav_powerMode to PowerModeFragment(),
        R.id.nav_monitor to MonitorFragment(),
        R.id.nav_sysConfig to SystemConfigFragment(),
        R.id.nav_appConfig to AppConfigFragment()
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(this).get(ControlViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_control, container, false)
        // Uses the view's lifecycle, not the fragment's, so bound observers stop when the view is
        // destroyed.
        binding.lifecycleOwner = this.viewLifecycleOwner
        binding.vm = this.viewModel
        binding.navViewBot.setOnItemSelectedListener(this)

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back after the connection drops also leads to
        // ConnectionActivity.
        if(!AppService.isConnected()) {
            startActivity(
                Intent(requireActivity(), ConnectionActivity::class.java)
            )
            requireActivity().finish()
        }

        // Runs on every resume, so the power-mode page replaces whatever page was showing. For
        // example, resuming while Monitor is shown brings back PowerModeFragment.
        transactionFragment(R.id.nav_powerMode, "PowerModeFragment")
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_powerMode -> {
                transactionFragment(item.itemId, "PowerModeFragment")
            }
            R.id.nav_monitor -> {
                transactionFragment(item.itemId, "MonitorFragment")
            }
            R.id.nav_sysConfig -> {
                transactionFragment(item.itemId, "SystemConfigFragment")
            }
            R.id.nav_appConfig -> {
                transactionFragment(item.itemId, "AppConfigFragment")
            }
        }
        return true
    }

    /**
     * Ids that are not in the map do nothing, which also keeps the !! below from throwing. Every
     * replacement is pushed onto the back stack.
     */
    private fun transactionFragment(fragmentId: Int, tag: String){
        if(fragmentMap.containsKey(fragmentId)) {
            childFragmentManager
                .beginTransaction()
                .replace(binding.fragmentContainer.id, fragmentMap[fragmentId]!!, tag)
                .addToBackStack(null)
                .commit()
        }
    }
}
