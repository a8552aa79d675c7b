/*
 * Holds the one loading flag that the QR scan layout binds to through binding.vm; it starts false
 * and the fragment sets it around decoding.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.qrcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class QRCodeViewModel : ViewModel() {

    private val isLoading = MutableLiveData<Boolean>(false)

    fun isLoading() = isLoading

    fun setLoadingStatus(isLoading: Boolean) {
        this.isLoading.value = isLoading
    }

}
