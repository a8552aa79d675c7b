/*
 * Holds the scan screen's loading flag, which QRCodeFragment sets and its layout reads through
 * binding.vm.
 */
package com.teltario.rog.librogcore.ui.conn.qrcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class QRCodeViewModel: ViewModel() {

    val isLoading = MutableLiveData(false)

    fun setLoadingStatus(isLoading: Boolean) {
        this.isLoading.value = isLoading
    }
}
