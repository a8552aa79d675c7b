/*
 * Applies an EQ profile through the music processing plugin and completes, or fails when that
 * plugin is unavailable.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.EqProfile
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

/**
 * Unlike the earbud requests, this listener must be passed explicitly.
 */
class SetEqProfileRequest(private val profile: EqProfile, listener:RequestListener<Void,Void,Void>?): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // also yields the non-null plugin, so onError covers only a missing plugin.
        GaiaClientService.qtilManager.musicProcessingPlugin?.also {
            it.setEqProfile(profile)
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetEqProfileRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
