/*
 * Decodes incoming BLE packets on a background looper thread and keeps the latest device,
 * operating-mode, monitor and config state for listeners. Callers hand (UUID, bytes) pairs to
 * pushToDecodeQueue, which posts them as messages to the output thread. There, onDataChanged
 * routes each pair by UUID to a decoder that parses JSON or raw bytes and merges the result into
 * the shared state objects. notifyCommandStage later pushes those same objects to the
 * DataCenterListener, so setListeners must be called first for anything to be delivered. close
 * stops both threads, after which new packets are only logged.
 */
package com.teltario.rog.librogaccore.connection.cmds

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import com.teltario.rog.librogaccore.connection.ConnectionType
import com.teltario.rog.librogaccore.connection.cmds.type.ROGCommPacket
import com.teltario.rog.librogaccore.connection.data.ACInfo
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.MonitorData
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig
import com.teltario.rog.librogaccore.connection.intf.CommunicationThread
import com.teltario.rog.librogaccore.connection.intf.ConnectionListener
import com.teltario.rog.librogaccore.connection.intf.DataCenterListener
import com.teltario.rog.librogaccore.ui.remote.data.AppConfigObject
import com.teltario.rog.librogaccore.util.Util
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.service.AppService
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.Locale
import java.util.UUID

class BLEHandlerThread : CommunicationThread {

    private companion object {
        private const val TAG = "BLEHandlerThread"
        const val THREAD_COMMUNICATION_INPUT = "THREAD_BLE_INPUT"
        const val THREAD_COMMUNICATION_OUTPUT = "THREAD_BLE_OUTPUT"
    }

    private var dataCenterListener: DataCenterListener? = null
    private var connectionListener: ConnectionListener? = null

    private val threadIn = HandlerThread(THREAD_COMMUNICATION_INPUT, Process.THREAD_PRIORITY_BACKGROUND)
    private val threadOut = HandlerThread(THREAD_COMMUNICATION_OUTPUT, Process.THREAD_PRIORITY_BACKGROUND)
    private val handlerOut: Handler
    private var runnableMonitor: Runnable?

    private val handlerIn: Handler
    private var runnableIn: Runnable? = null

    /**
     * These objects are created once and changed in place by the decoders, and listeners receive
     * these same instances rather than copies.
     */
    private val acInfo = ACInfo()
    private val operatingMode = OperationMode()
    private val monitorData = MonitorData()
    private val systemConfig = SystemConfig()
    /**
     * Holds at most one entry per AppConfig.Type, and a newer packet of a type replaces the older
     * entry.
     */
    private val appConfigs: MutableMap<AppConfig.Type, AppConfigObject> = mutableMapOf()

    init {

        // The thread must run before its looper is read, because HandlerThread.getLooper returns
        // null for a thread that has not started.
        threadOut.start()
        // handleMessage runs on threadOut, so packets are decoded one at a time in the order they
        // were sent.
        handlerOut = object : Handler(threadOut.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                onDataChanged(msg)
            }
        }
        runnableMonitor = Runnable {
            handlerOut.postDelayed(runnableMonitor!!, 1000L)
        }

        threadIn.start()
        handlerIn = Handler(threadIn.looper)
        // Reschedules itself every 500 ms on threadIn while that thread is alive, so the loop ends
        // once close has quit the looper.
        runnableIn = Runnable {
            if (threadIn.isAlive) {
                updateData()
                handlerIn.postDelayed(runnableIn!!, 500L)
            } else {
                RLog.e("[BLEHandlerThread] Thread is not active.")
            }
        }
        // The first pass runs synchronously on the constructing thread, and later passes run on
        // threadIn through handlerIn.
        runnableIn?.run()
    }

    /**
     * Runs on the output thread; the unchecked cast assumes every message comes from wrapCommand,
     * so any other obj type throws ClassCastException, which this catch logs.
     */
    private fun onDataChanged(msg: Message) {
        try {
            // A null obj also fails this cast and lands in the catch below.
            val (uuid, value) = msg.obj as Pair<UUID, ByteArray>
            // Matching uses UUID equality, so any other UUID, including the CMD_ characteristics,
            // falls to the empty else branch.
            when (uuid) {
                BLECharacteristic.DEVICE.uuid ->{
                    updateACInfo(value)
                }
                BLECharacteristic.OPERATING.uuid ->{
                    updateOperationModeData(value)
                }
                BLECharacteristic.CPU.uuid -> {
                    updateCPUInfo(value)
                }
                BLECharacteristic.GPU.uuid -> {
                    updateGPUInfo(value)
                }
                BLECharacteristic.STORAGE.uuid -> {
                    updateStorageInfo(value)
                }
                BLECharacteristic.SYSTEM_CONFIG.uuid -> {
                    updateSystemConfig(value)
                }
                BLECharacteristic.APP_CONFIG.uuid -> {
                    updateAppConfig(value)
                }
                else -> {}
            }
        } catch (e: Exception) {
            RLog.e("outputStream write data failed( $e )")
        }
    }

    fun pushToDecodeQueue(cmd: Pair<UUID, ByteArray>) {
        // Once the output thread has exited after close, the packet is logged and dropped instead
        // of being sent to a dead looper.
        if (threadOut.isAlive) {
            handlerOut.sendMessage(wrapCommand(cmd))
        } else {
            RLog.e("[BLEHandlerThread] Thread out is not active.")
        }
    }

    private fun wrapCommand(cmd: Pair<UUID, ByteArray>): Message {
        // obtainMessage takes a pooled Message already targeted at handlerOut, and the pair rides
        // in obj for onDataChanged to unpack.
        return handlerOut.obtainMessage().also {
            it.obj = cmd
        }
    }

    fun close() {
        RLog.d("[BLEHandlerThread] stop monitoring runnable")
        // quitSafely lets each looper finish messages already due and then stops it, which also
        // drops the next delayed runnableIn pass.
        threadIn.quitSafely()
        threadOut.quitSafely()
    }

    override fun setListeners(connectionListener: ConnectionListener?, dataCenterListener: DataCenterListener?) {
        this.connectionListener = connectionListener
        this.dataCenterListener = dataCenterListener
    }

    /**
     * Selects which part of the cached state notifyCommandStage forwards, and INITIAL forwards all
     * of it.
     */
    enum class Stage {
        INITIAL,
        OPERATING,
        CPU,
        GPU,
        STORAGE,
        SYSTEM_CONFIG,
        APP_CONFIG

    }

    /**
     * Runs on the caller's thread, not threadOut, and reports whatever the shared objects hold at
     * that moment. With no listener set, each branch does nothing.
     */
    fun notifyCommandStage(stage: Stage) {
        when (stage) {
            Stage.INITIAL -> {
                RLog.i("Stage.INITIAL $acInfo")
                // Device info goes out before onConnected and every other part follows, so a
                // listener reacting to the connection already has acInfo.
                dataCenterListener?.onACInfoUpdated(acInfo)
                connectionListener?.onConnected(ConnectionType.BLE)

                dataCenterListener?.onOperatingModeUpdated(operatingMode)
                dataCenterListener?.onCPUInfoUpdate(monitorData.cpuInfo)
                dataCenterListener?.onGPUInfoUpdate(monitorData.gpuInfo)
                dataCenterListener?.onStorageInfoUpdate(monitorData.storageInfo)
                dataCenterListener?.onSystemConfigUpdated(systemConfig)
                dataCenterListener?.onAppConfigUpdated(appConfigs)
            }
            Stage.OPERATING -> {
                dataCenterListener?.onOperatingModeUpdated(operatingMode)
            }
            Stage.CPU -> {
                dataCenterListener?.onCPUInfoUpdate(monitorData.cpuInfo)
            }
            Stage.GPU -> {
                dataCenterListener?.onGPUInfoUpdate(monitorData.gpuInfo)
            }
            Stage.STORAGE -> {
                dataCenterListener?.onStorageInfoUpdate(monitorData.storageInfo)
            }
            Stage.SYSTEM_CONFIG -> {
                dataCenterListener?.onSystemConfigUpdated(systemConfig)
            }
            Stage.APP_CONFIG -> {
                dataCenterListener?.onAppConfigUpdated(appConfigs)
            }
        }
    }

    /**
     * A new Moshi instance is built per call; a null JSON result leaves acInfo unchanged, while
     * malformed JSON throws into the catch in onDataChanged.
     */
    private fun updateACInfo(data: ByteArray) {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi.adapter(ROGCommPacket.DeviceInfo::class.java)
        jsonAdapter.fromJson(data.toString(Charsets.UTF_8))?.also { deviceInfo ->
            acInfo.init(deviceInfo)
        }
    }

    private fun updateOperationModeData(value: ByteArray) {
        // Each raw-byte decoder parses into a fresh ROGCommPacket object and then merges it into
        // the long-lived state object, so listeners holding the old reference see the change.
        val operatingInfo = ROGCommPacket.OperatingInfo()
        operatingInfo.update(value)
        operatingMode.update(operatingInfo)
    }

    private fun updateCPUInfo(value: ByteArray) {
        val cpuInfo = ROGCommPacket.CPUInfo()
        cpuInfo.update(value)
        monitorData.cpuInfo.update(cpuInfo)
    }

    private fun updateGPUInfo(value: ByteArray) {
        val gpuInfo = ROGCommPacket.GPUInfo()
        gpuInfo.update(value)
        RLog.w("updateGPUInfo: $gpuInfo")
        monitorData.gpuInfo.update(gpuInfo)
    }

    private fun updateStorageInfo(value: ByteArray) {
        val storageInfo = ROGCommPacket.StorageInfo()
        storageInfo.update(value)
        monitorData.storageInfo.update(storageInfo)
    }

    private fun updateSystemConfig(value: ByteArray) {
        val systemConfig = ROGCommPacket.SystemConfig()
        systemConfig.update(value)
        // acInfo.subBrand is read as it stands now, so a SYSTEM_CONFIG packet handled before any
        // DEVICE packet is merged with the subBrand of a fresh ACInfo.
        this.systemConfig.update(systemConfig, acInfo.subBrand)
    }

    private fun updateAppConfig(value: ByteArray) {

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // A null parse result skips the update, while malformed JSON throws into the catch in
        // onDataChanged.
        val modeObject = moshi.adapter(ROGCommPacket.AppConfigModeObject::class.java).fromJson(value.toString(Charsets.UTF_8))

        modeObject?.also {
            // Upper-casing with Locale.ROOT makes the match case-insensitive without
            // locale-specific letter rules, so "gameFirst" maps to GameFirst. Unknown names are
            // ignored.
            when (it.featureName.uppercase(Locale.ROOT)) {
                "GAMEFIRST" -> {
                    updateAppConfigObject(AppConfig.Type.GameFirst, it)
                }
                "SONICRADAR" -> {
                    updateAppConfigObject(AppConfig.Type.SonicRadar, it)
                }
                "GAMEVISUAL" -> {
                    // The stored type depends on AppService.uwpVersion: when compareVersion
                    // returns true against "6.3.5" the entry becomes GameVisual, otherwise
                    // GameVisualNew.
                    if (Util.compareVersion(AppService.uwpVersion, "6.3.5")) {
                        updateAppConfigObject(AppConfig.Type.GameVisual, it)
                    } else {
                        updateAppConfigObject(AppConfig.Type.GameVisualNew, it)
                    }
                }
                else -> {}
            }
        }
    }

    private fun updateAppConfigObject(type: AppConfig.Type, obj: ROGCommPacket.AppConfigModeObject) {
        // Keys each mode by its list index, so modeList ["Off","Auto"] becomes
        // [("0","Off"),("1","Auto")]. curMode 1 is stored as "1" and then matches the key of its
        // pair.
        val modeList: ArrayList<Pair<String, String>> = arrayListOf()
        obj.modeList.forEachIndexed { index, mode ->
            modeList.add(Pair(index.toString(), mode))
        }
        // Assigning by type replaces any earlier config of the same type.
        appConfigs[type] = AppConfigObject(type, obj.uuid, obj.curMode.toString(), modeList)
    }

    private fun updateData() {
    }

}
