/*
 * Shows CPU readings through a data-bound layout whose vm variable is a CpuInfoViewModel, which
 * this fragment only feeds. onResume pulls the device manager's current PCInfo and onPcInfoChanged
 * pushes later snapshots; both hand just the cpuInfo part to updateCpuInfo.
 */
package com.teltario.rog.librogcore.ui.control.monitor.cpu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentCpuInfoBinding
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.service.pojo.PCInfo
import com.teltario.rog.librogcore.ui.control.monitor.BaseInfoFragment

class CpuInfoFragment : BaseInfoFragment() {

    companion object {
        fun newInstance() = CpuInfoFragment()
    }

    private lateinit var viewModel: CpuInfoViewModel
    private lateinit var binding: FragmentCpuInfoBinding
    private var onTouchListener: View.OnTouchListener? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so the view model and its last posted values outlive a
        // recreated view.
        viewModel = ViewModelProvider(this).get(CpuInfoViewModel::class.java)
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_cpu_info,
                container,
                false
        )
        binding.vm = viewModel
        // Tying the binding to the view lifecycle stops LiveData from driving views that have been
        // destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        // The listener is read only here, so setOnTouchListener reaches only views created after
        // that call.
        binding.scrollView.setOnTouchListener(onTouchListener)
        return binding.root
    }

    fun setOnTouchListener(listener: View.OnTouchListener) {
        this.onTouchListener = listener
    }

    override fun onResume() {
        super.onResume()
        // A null PCInfo leaves the values posted earlier on screen.
        AppService.getDeviceManager().getPCInfo()?.let {
            viewModel.updateCpuInfo(it.cpuInfo)
        }
    }

    override fun onPcInfoChanged(pcInfo: PCInfo) {
        viewModel.updateCpuInfo(pcInfo.cpuInfo)
    }
}
