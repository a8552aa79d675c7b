/*
 * Singleton owning the shared managers and at most one RFCOMM client. prepare builds the task,
 * publication and request managers once; connect builds a fresh GaiaSender, GaiaManagerImpl,
 * QTILVendor and RfcommClient for each link, and the client's state callbacks start or tear down
 * the vendor, swap qtilManager and publish through connectionPublisher. The client field guards
 * the single connection: it is set before connecting and cleared only by the DISCONNECTED
 * callback.
 */
package com.qualcomm.qti.gaiaclient.core

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import com.qualcomm.qti.gaiaclient.core.bluetooth.DataSender
import com.qualcomm.qti.gaiaclient.core.bluetooth.RfcommClient
import com.qualcomm.qti.gaiaclient.core.bluetooth.RfcommClientListener
import com.qualcomm.qti.gaiaclient.core.bluetooth.SendListener
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManagerImpl
import com.qualcomm.qti.gaiaclient.core.gaia.core.FormatBase
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaStreamAnalyser
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.vendors.QTILVendor
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManagerImpl
import com.qualcomm.qti.gaiaclient.core.publications.publishers.ConnectionPublisher
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.RequestManagerWrapper
import com.qualcomm.qti.gaiaclient.core.tasks.TaskManager
import com.qualcomm.qti.gaiaclient.core.utils.Logger
import java.util.UUID

/**
 * Entry point of the GAIA client: [prepare] sets up the managers for one device's vendor and
 * format, the system requests connect it over RFCOMM, and [release] ends it.
 * Only GAIA v1 over Bluetooth (the QTIL vendor, id 1) is served here.
 */
object GaiaClientService {

    private const val TAG = "GaiaClientService"

    /**
     * The GAIA serial port service of the device.
     */
    private val GAIA_UUID: UUID = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5")

    /**
     * Read by RfcommClient's read thread for every chunk; while it is null incoming bytes are
     * dropped, so prepare must run before connect.
     */
    var taskManager: TaskManager? = null
        private set

    /**
     * JvmName renames the property getters so they don't clash on the JVM with the explicit
     * getPublicationManager, getRequestManager and getQtilManager functions below.
     */
    @get:JvmName("publicationManagerValue")
    var publicationManager: PublicationManager? = null
        private set

    @get:JvmName("requestManagerValue")
    var requestManager: RequestManager? = null
        private set

    /**
     * Non-null only between the CONNECTED and DISCONNECTED callbacks of the current client.
     */
    @get:JvmName("qtilManagerValue")
    var qtilManager: QTILManager? = null
        private set

    fun getPublicationManager() = publicationManager

    fun getRequestManager() = requestManager

    fun getQtilManager() = qtilManager

    private var formatType = FormatType.V1_BLUETOOTH
    private val connectionPublisher = ConnectionPublisher()
    private var client: RfcommClient? = null

    /**
     * Repeat calls keep the existing managers, so connectionPublisher is registered only once;
     * only formatType is replaced, and it takes effect at the next connect.
     */
    fun prepare(context: Context, vendorId: Int = QTILVendor.ID, formatType: FormatType = FormatType.V1_BLUETOOTH) {
        Logger.log(true, TAG, "prepare", "vendorId" to vendorId, "formatType" to formatType)
        if (taskManager == null) taskManager = TaskManager()
        if (publicationManager == null) {
            publicationManager = PublicationManagerImpl().also { it.register(connectionPublisher) }
        }
        if (requestManager == null) requestManager = RequestManagerWrapper()
        this.formatType = formatType
    }

    /**
     * Ends the link only; the managers from prepare stay for the next connection.
     */
    fun release(context: Context) {
        Logger.log(true, TAG, "release")
        disconnect()
    }

    /**
     * Connects to the device at [address]; runs on the request thread.
     */
    @SuppressLint("MissingPermission")
    internal fun connect(context: Context?, address: String, uuid: String?): BluetoothStatus {
        // An existing client short-circuits: the same address gives ALREADY_CONNECTED, any other
        // gives HAS_ANOTHER_DEVICE, and the current link is left alone.
        client?.let {
            return if (it.link.bluetoothAddress == address) BluetoothStatus.ALREADY_CONNECTED
            else BluetoothStatus.HAS_ANOTHER_DEVICE
        }
        // Returns before any client exists, so nothing is published for these failures.
        if (formatType != FormatType.V1_BLUETOOTH || context == null) return BluetoothStatus.CONNECTION_FAILED
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val device = manager.adapter.getRemoteDevice(address)
        val link = Link(address)
        val format = FormatBase()
        // Looks up client on each call, so once DISCONNECTED has cleared it, isConnected is false
        // and sendData returns -1.
        val sender = GaiaSender(format, object : DataSender {
            override fun isConnected() = client?.isConnected() == true
            override fun sendData(key: Int, bytes: ByteArray, isFlushed: Boolean, listener: SendListener?) =
                client?.sendData(key, bytes, isFlushed, listener) ?: -1L
        })
        val gaiaManager = GaiaManagerImpl(sender)
        val qtilVendor = QTILVendor(sender)
        gaiaManager.registerVendor(qtilVendor)
        val newClient = RfcommClient(link, GaiaStreamAnalyser(gaiaManager.getStreamAnalyserListener(), format),
            object : RfcommClientListener {
                override fun onConnectionStateChanged(state: ConnectionState) {
                    when (state) {
                        ConnectionState.CONNECTED -> {
                            qtilVendor.start()
                            qtilManager = object : QTILManager {
                                override fun getPlugin(feature: QTILFeature): Plugin? = qtilVendor.getPlugin(feature.value)
                            }
                        }
                        // qtilManager is cleared before the vendor is released, pending packet
                        // timers are cancelled, and nulling client lets the next connect go ahead.
                        ConnectionState.DISCONNECTED -> {
                            qtilManager = null
                            qtilVendor.release()
                            sender.release()
                            client = null
                        }
                        else -> {}
                    }
                    // Published after the state is handled, so subscribers already see the updated
                    // qtilManager.
                    connectionPublisher.publishConnectionState(link, state)
                }

                override fun onConnectionError(status: BluetoothStatus) {
                    connectionPublisher.publishConnectionError(link, status)
                }
            })
        // Set before connecting because a failed attempt fires DISCONNECTED inside
        // newClient.connect, and that callback clears client; assigning afterwards would leave a
        // dead client that blocks every later connect.
        client = newClient
        // A null uuid uses GAIA_UUID; a malformed one makes UUID.fromString throw
        // IllegalArgumentException.
        return newClient.connect(device, uuid?.let { UUID.fromString(it) } ?: GAIA_UUID)
    }

    internal fun disconnect() {
        client?.disconnect()
    }
}
