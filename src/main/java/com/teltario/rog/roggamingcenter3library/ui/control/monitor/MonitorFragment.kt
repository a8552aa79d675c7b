/*
 * Hosts the CPU, GPU and storage pages in a ViewPager2 with matching tabs, and offers a cleanup
 * button that asks the activity to free memory on an IO coroutine. The fragment is the touch
 * listener of every page: a finger down hides the button, and release or cancel shows it again.
 * Pages are built in initViewPager and handed to the adapter from fragmentList, while
 * onAttachFragment sets the listener on pages the child fragment manager attaches.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.FragmentMonitorBinding
import com.teltario.rog.roggamingcenter3library.ui.control.ROGControlActivity
import com.teltario.rog.roggamingcenter3library.ui.control.monitor.cpu.CpuInfoFragment
import com.teltario.rog.roggamingcenter3library.ui.control.monitor.gpu.GpuInfoFragment
import com.teltario.rog.roggamingcenter3library.ui.control.monitor.storage.StorageFragment
import com.teltario.rog.roggamingcenter3library.util.runOnUiThread
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class MonitorFragment : Fragment(), View.OnTouchListener {

    private lateinit var viewModel: MonitorViewModel
    private lateinit var binding: FragmentMonitorBinding
    /**
     * Page instances the adapter returns, in the same order as pageTitles: index 0 CPU, 1 GPU, 2
     * storage.
     */
    private var fragmentList = ArrayList<BaseInfoFragment>()

    private val pageTitles = intArrayOf(
        R.string.system_title_cpu,
        R.string.system_title_gpu,
        R.string.system_title_storage
    )


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProvider(this).get(MonitorViewModel::class.java)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_monitor, container, false)
        binding.vm = viewModel
        // Using the view lifecycle stops bound observers when the view is destroyed while the
        // fragment lives on.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.fabCleanup.setOnClickListener {
            Timber.d("On fab clicked => cleanup memory")
            // freeUpMemory runs off the main thread in the fragment's scope, which is cancelled
            // when the fragment is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                (requireActivity() as ROGControlActivity).freeUpMemory()
            }
        }

        initViewPager()
        return binding.root
    }


    override fun onResume() {
        super.onResume()
        (activity as ROGControlActivity).setToolbarTitle(getString(R.string.main_title_system_info))
    }

    /**
     * Covers page instances attached by the child fragment manager that did not pass through
     * initViewPager, so every CPU, GPU or storage page reports touches here.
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
        binding.apply {
            viewpagerMonitor.apply {
                fragmentList = arrayListOf(
                    CpuInfoFragment.newInstance().also { it.setOnTouchListener(this@MonitorFragment) },
                    GpuInfoFragment.newInstance().also { it.setOnTouchListener(this@MonitorFragment) },
                    StorageFragment.newInstance().also { it.setOnTouchListener(this@MonitorFragment) }
                )

                adapter = object : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {
                    override fun getItemCount() = fragmentList.size
                    // Returns the prebuilt instance at the given position; for example, position 1
                    // gives the GpuInfoFragment built in initViewPager.
                    override fun createFragment(position: Int): BaseInfoFragment {
                        Timber.d("createFragment = $position /${fragmentList.size}")
                        return fragmentList[position]
                    }
                }

                setCurrentItem(0)
            }

            // Titles are picked from pageTitles by position, so pageTitles must keep the same
            // order and length as fragmentList.
            TabLayoutMediator(tapLayout, viewpagerMonitor) { tab, position ->
                tab.apply { setText(pageTitles[position]) }
            }.attach()
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The button is hidden while a finger is down and shown again on release or cancel.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            Timber.d("on Touch = ${event.action}")
            runOnUiThread { binding.fabCleanup.visibility = View.INVISIBLE }
        }

        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            Timber.d("on Touch = ${event.action}")
            runOnUiThread { binding.fabCleanup.visibility = View.VISIBLE }
        }

        // Returning false leaves the event unconsumed, so the page's own touch handling and
        // scrolling still happen.
        return false
    }
}
