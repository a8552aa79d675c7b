/*
 * Shows the CPU, GPU and storage monitor pages in a tabbed ViewPager2 and logs each tab selection
 * through FirebaseEventSender. It also has a cleanup button that frees memory through the host
 * activity on an IO coroutine. The fragment is the touch listener for every page, which lets it
 * hide the button while a page is pressed. onCreateView must build the binding before
 * initViewPager runs, because paging, tabs and the button all use it.
 */
package com.teltario.rog.librogcore.ui.control.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentMonitorBinding
import com.teltario.rog.librogcore.ext.runOnUiThread
import com.teltario.rog.librogcore.ext.setToolbarTitle
import com.teltario.rog.librogcore.ext.setToolbarVisible
import com.teltario.rog.librogcore.ui.control.ROGControlActivity
import com.teltario.rog.librogcore.ui.control.monitor.cpu.CpuInfoFragment
import com.teltario.rog.librogcore.ui.control.monitor.gpu.GpuInfoFragment
import com.teltario.rog.librogcore.ui.control.monitor.storage.StorageFragment
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MonitorFragment : Fragment(), View.OnTouchListener {

    private lateinit var viewModel: MonitorViewModel
    private lateinit var binding: FragmentMonitorBinding
    /**
     * Indexed by page position, so the order must match fragmentList, CPU then GPU then storage.
     */
    private val pageTitles = intArrayOf(R.string.system_title_cpu, R.string.system_title_gpu,
        R.string.system_title_storage)
    /**
     * Filled in initViewPager with the page instances that the adapter returns by position.
     */
    private var fragmentList : ArrayList<BaseInfoFragment> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(this).get(MonitorViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_monitor, container, false)
        binding.vm = viewModel
        // Lets binding expressions observe LiveData only while this view exists.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.fabCleanup.setOnClickListener {
            RLog.d("On fab clicked => cleanup memory")
            FirebaseEventSender.rcSysInfoFreeUpMemory()
            // The coroutine runs in the fragment's lifecycleScope, not the view's, so leaving the
            // view does not cancel it. The cast throws ClassCastException if the host activity is
            // not a ROGControlActivity.
            lifecycleScope.launch(Dispatchers.IO) {
                (requireActivity() as ROGControlActivity).freeUpMemory()
            }
        }
        initViewPager()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.main_title_system_info))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the tab-selection listener that initViewPager added to this view's tab layout.
        binding.tapLayout.clearOnTabSelectedListeners()
    }

    /**
     * Sets the touch listener again on any attached page of the three types, including page
     * instances that were not created in initViewPager.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        when (childFragment) {
            is CpuInfoFragment -> childFragment.setOnTouchListener(this)
            is GpuInfoFragment -> childFragment.setOnTouchListener(this)
            is StorageFragment -> childFragment.setOnTouchListener(this)
        }
    }

    private fun initViewPager() {
        val viewPager = binding.viewpagerMonitor

        fragmentList = arrayListOf(CpuInfoFragment.newInstance().apply {
            setOnTouchListener(this@MonitorFragment)
        }, GpuInfoFragment.newInstance().apply {
            setOnTouchListener(this@MonitorFragment)
        }, StorageFragment.newInstance().apply {
            setOnTouchListener(this@MonitorFragment)
        })

        // The adapter hands back the prebuilt instances instead of new ones. This fragment's child
        // manager is its host, so the pages' lifecycle follows this fragment's view.
        viewPager.adapter = object : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {
            override fun getItemCount(): Int {
                // Always three pages, from the list built just above.
                return fragmentList.size
            }

            override fun createFragment(position: Int): BaseInfoFragment {
                // Position 0, 1 or 2 maps directly to the CPU, GPU or storage instance.
                return fragmentList[position]
            }
        }

        binding.tapLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or any position outside 0 to 2 sends no event.
                when (tab?.position) {
                    0 -> FirebaseEventSender.rcSysInfoCPU()
                    1 -> FirebaseEventSender.rcSysInfoGPU()
                    2 -> FirebaseEventSender.rcSysInfoStorage()
                }
            }
        })

        // Opens on the CPU page.
        viewPager.currentItem = 0

        // Runs after the adapter is set, because TabLayoutMediator.attach needs the pager to have
        // an adapter. Position 1, for example, gets the system_title_gpu text.
        TabLayoutMediator(binding.tapLayout, viewPager){ tab, pos ->
            tab.setText(pageTitles[pos])
        }.attach()
    }

    // Hides the cleanup button while a page is being touched
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        // The button is hidden on press and shown on release or on a cancelled gesture
        // (ACTION_CANCEL).
        if (event?.action == MotionEvent.ACTION_DOWN) {
            runOnUiThread {
                binding.fabCleanup.visibility = View.INVISIBLE
            }

        }
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            runOnUiThread {
                binding.fabCleanup.visibility = View.VISIBLE
            }
        }
        // Returning false leaves the event unconsumed, so the page still receives its own touches
        // and scrolls.
        return false
    }


}
