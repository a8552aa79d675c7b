/*
 * Shows storage figures in a data-bound layout backed by StorageViewModel, and refreshes them from
 * two sources. onResume reads the PCInfo currently held by AppService.deviceManager, and
 * onPcInfoChanged receives later PCInfo objects. Both paths hand the storage portion to the view
 * model, which the layout observes through binding.vm.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.monitor.storage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.FragmentStorageBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.service.pojo.PCInfo
import com.teltario.rog.roggamingcenter3library.ui.control.monitor.BaseInfoFragment

class StorageFragment : BaseInfoFragment() {

    private lateinit var binding: FragmentStorageBinding
    private var onTouchListener: View.OnTouchListener? = null

    private lateinit var viewModel: StorageViewModel

    companion object {
        fun newInstance() = StorageFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewModel = ViewModelProvider(this).get(StorageViewModel::class.java)
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_storage, container, false)
        binding.vm = viewModel
        binding.lifecycleOwner = viewLifecycleOwner
        // The listener is read only here, so setOnTouchListener must be called before the view is
        // created; a later call never reaches this scroll view.
        binding.scrollView.setOnTouchListener(onTouchListener)
        return binding.root
    }

    fun setOnTouchListener (listener: View.OnTouchListener) {
        onTouchListener = listener
    }

    override fun onResume() {
        super.onResume()
        // Skipped when no PCInfo is held yet, leaving the view model with whatever values it
        // already had.
        AppService.deviceManager.pCInfo?.apply {
            viewModel.updateStorageInfo(storageInfo)
        }
    }

    override fun onPcInfoChanged(pcInfo: PCInfo) {
        viewModel.updateStorageInfo(pcInfo.storageInfo)
    }
}
