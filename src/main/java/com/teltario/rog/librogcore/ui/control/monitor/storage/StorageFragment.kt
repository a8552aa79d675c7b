/*
 * Shows storage, memory and fan readings for the connected PC. The fragment creates a
 * StorageViewModel and binds it to the fragment_storage layout. It feeds the view model the PCInfo
 * storage data from the device manager on each resume, and again whenever onPcInfoChanged delivers
 * a new PCInfo.
 */
package com.teltario.rog.librogcore.ui.control.monitor.storage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentStorageBinding
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.service.pojo.PCInfo
import com.teltario.rog.librogcore.ui.control.monitor.BaseInfoFragment

class StorageFragment : BaseInfoFragment() {

    private lateinit var binding: FragmentStorageBinding
    private lateinit var viewModel: StorageViewModel
    /**
     * Held until the view is created, because it is attached to the scroll view only in
     * onCreateView.
     */
    private var onTouchListener: View.OnTouchListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(this).get(StorageViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_storage, container, false)
        binding.vm = viewModel
        binding.lifecycleOwner = viewLifecycleOwner
        binding.scrollView.setOnTouchListener(onTouchListener)
        return binding.root
    }

    /**
     * Must be called before onCreateView runs; a listener set later is stored but never attached
     * to the view that already exists.
     */
    fun setOnTouchListener(listener: View.OnTouchListener) {
        this.onTouchListener = listener
    }

    companion object {
        fun newInstance() = StorageFragment()
    }

    override fun onResume() {
        super.onResume()
        // With no PCInfo yet, this returns early and the view model keeps whatever values it
        // already had.
        val pcInfo = AppService.getDeviceManager().getPCInfo() ?: return
        viewModel.updateStorageInfo(pcInfo.storageInfo)
    }

    override fun onPcInfoChanged(pcInfo: PCInfo) {
        viewModel.updateStorageInfo(pcInfo.storageInfo)
    }
}
