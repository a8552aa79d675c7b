/*
 * Runs the shared lifecycle of a GAIA client link to one headset. start stores the context,
 * device, UUID and settings, lets the subclass build its subscribers, prepares GaiaClientService,
 * subscribes them, and only then sets isInitCompleted. stop undoes this in roughly reverse order
 * and swallows any exception from unsubscribing or releasing, so teardown always runs to the end.
 * Subclasses supply connection handling and notification registration, and they share
 * connectionState, timer and isInitCompleted with this class.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.content.Context
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.MultiPointSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.SetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import java.util.Timer

abstract class CommunicatorBase {

    private val TAG = CommunicatorBase::class.simpleName.toString()
    protected var context: Context? = null
    /**
     * Written by the subclass's connection subscriber for each link event, and read by the
     * connect, disconnect and timer checks.
     */
    protected var connectionState: ConnectionState = ConnectionState.DISCONNECTED
    /**
     * True only from the end of start until the start of stop. Subclass connect and disconnect use
     * it as a guard.
     */
    var isInitCompleted = false

    protected open var deviceUUID: String? = null
    /**
     * Passed to GaiaClientService.prepare in start. Subclasses may override it.
     */
    protected open var vendorId: Int = 0x0001
    protected open var device: DeviceBase? = null
    protected var settings: DeviceSettingsBase? = null

    protected open var mSetInfoSubscriber: SetInfoSubscriber? = null
    protected open var mGetInfoSubscriber: GetInfoSubscriber? = null
    protected open var mMultiPointSubscriber: MultiPointSubscriber? = null
    /**
     * Holds the subclass's connecting-timeout timer. stop drops the reference.
     */
    protected var timer: Timer? = null

    abstract fun setupSubscriber()
    abstract fun registerConnectionSubscriber()
    abstract fun unregisterConnectionSubscriber()
    abstract fun connect(context: Context?, requestListener: RequestListener<Void?, Void?, BluetoothStatus>?)
    abstract fun disconnect(context: Context?)
    abstract fun registerNotification(context: Context?)
    abstract fun unregisterNotification(context: Context?)


    fun start(context: Context, device: DeviceBase, uuid: String? = null) {

        Logger.log(true, TAG, "")

        this.context = context
        this.device = device
        this.deviceUUID = uuid
        // If the device has no settings, the previous value stays. After a stop, that previous
        // value is null.
        device.settings?.let {
            this.settings = it
        }

        // Must run before the subscriptions below. Otherwise the subscriber fields are still null
        // and their let blocks are skipped.
        setupSubscriber()

        // The service is prepared with the vendor ID and the device's format type before any
        // publication manager is used.
        GaiaClientService.prepare(context, vendorId, device.formatType)

        registerConnectionSubscriber()
        mGetInfoSubscriber?.let {
            GaiaClientService.getPublicationManager()?.subscribe(it)
        }

        mSetInfoSubscriber?.let {
            GaiaClientService.getPublicationManager()?.subscribe(it)
        }

        mMultiPointSubscriber?.let {
            GaiaClientService.getPublicationManager()?.subscribe(it)
        }

        // Set last, so connect cannot send a request while the subscribers are only partly set up.
        isInitCompleted = true

    }

    fun stop(context: Context) {


        Logger.log(true, TAG, "")

        // Cleared first, so subclass connect and disconnect calls made during teardown return
        // early.
        isInitCompleted = false

        settings = null
        device = null

        // Each unsubscribe is wrapped on its own, so one failure does not skip the ones after it.
        try {
            mMultiPointSubscriber?.let {
                GaiaClientService.getPublicationManager()?.unsubscribe(it)
            }
        } catch (e: Exception) { }

        try {
            mGetInfoSubscriber?.let {
                GaiaClientService.getPublicationManager()?.unsubscribe(it)
            }
        } catch (e: Exception) { }

        try {
            mSetInfoSubscriber?.let {
                GaiaClientService.getPublicationManager()?.unsubscribe(it)
            }
        } catch (e: Exception) { }

        unregisterConnectionSubscriber()

        try {
            // Released only after every subscriber has been removed.
            GaiaClientService.release(context)
        } catch (e: Exception) { }

        timer = null
        this.context = null
    }





}
