/*
 * Keeps app-wide state for the phone side of a link to a PC and routes packages arriving from that
 * PC to the registered listeners. A ConnectionManager is created lazily with this object as its
 * PackageListener, so incoming packages come back through onPackageReceived. That method decodes
 * each payload and stores the result in the shared DeviceManager, then notifies the matching
 * listener with the stored state. Connection calls made before setCompanionDeviceManager are
 * silent no-ops, because every one of them goes through a safe call on the nullable manager.
 */
package com.teltario.rog.roggamingcenter3library.service

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable

import com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteUserProfile
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.OpenUserInfo
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.ReturnData
import com.teltario.rog.roggamingcenter3library.connection.Commands
import com.teltario.rog.roggamingcenter3library.connection.ConnectionInfo
import com.teltario.rog.roggamingcenter3library.connection.ConnectionListener
import com.teltario.rog.roggamingcenter3library.connection.ConnectionManager
import com.teltario.rog.roggamingcenter3library.connection.PackageListener
import com.teltario.rog.roggamingcenter3library.old.PackageClass
import com.teltario.rog.roggamingcenter3library.service.listener.AppConfigDataListener
import com.teltario.rog.roggamingcenter3library.service.listener.MonitorDataListener
import com.teltario.rog.roggamingcenter3library.service.listener.PowerDataListener
import com.teltario.rog.roggamingcenter3library.service.listener.SystemConfigDataListener
import com.teltario.rog.roggamingcenter3library.service.pojo.AppConfig
import com.teltario.rog.roggamingcenter3library.service.pojo.PCInfo
import com.teltario.rog.roggamingcenter3library.service.pojo.PcKey
import com.teltario.rog.roggamingcenter3library.ui.OnBackPressListener
import com.teltario.rog.roggamingcenter3library.util.UsageTimer

import java.nio.charset.StandardCharsets

import timber.log.Timber

object AppService : PackageListener {
    /**
     * "0.0.0" acts as a sentinel: init treats any other value as "already initialised" and returns
     * early.
     */
    var appVersion : String = "0.0.0"
        get() = field

    /**
     * Filled from the PCInfo in the first info reply, so it keeps its sentinel until that package
     * arrives.
     */
    var uwpVersion : String = "0.0.0"
        get() = field

    private var isLoginIn = false


    /**
     * Null until setCompanionDeviceManager runs, and reset to null by releaseConnectionManager;
     * callers must tolerate every connection method doing nothing while it is null.
     */
    private var connectionManager: ConnectionManager? = null
    var isNeedToResetWebView: Boolean = false
    var isWebViewProcessing: Boolean = false
    var openUserInfo: OpenUserInfo? = null
    private var eliteUserProfile: EliteUserProfile? = null
    private var eliteUserProfile4AC: EliteUserProfile4AC? = null
    private var eliteUserHeadShot: BitmapDrawable? = null
    private var eliteRankIcon: BitmapDrawable? = null
    private var asusReturnDataStore: ReturnData? = null
    /**
     * Starts as an empty ConnectionInfo and is swapped wholesale by setDeviceConnectionInfo;
     * connectToPC passes whatever instance is current at call time.
     */
    private var connectionInfo = ConnectionInfo()
    private val onBackPressListeners = arrayListOf<OnBackPressListener>()
    private var appConfigDataListener: AppConfigDataListener? = null
    private var systemConfigDataListener: SystemConfigDataListener? = null
    private var monitorDataListeners: ArrayList<MonitorDataListener> = arrayListOf()
    private var powerDataListener: PowerDataListener? = null
    private val deviceManger = DeviceManager()

    /**
     * Runs only while appVersion is still the sentinel. If reading the package info throws,
     * appVersion stays "0.0.0", so the next call tries again and builds another UsageTimer.
     */
    fun init(context: Context) {
        if (appVersion != "0.0.0") {
            return
        }

        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Strips the literal "[Beta]" marker anywhere in the name, e.g. "3.1.0[Beta]" becomes
            // "3.1.0".
            appVersion = pInfo.versionName.replace("[Beta]", "")
            Timber.i("appVersion = $appVersion")
        } catch (e: Exception) {
            Timber.e("Get appVersion failed")
        }

        UsageTimer(System.currentTimeMillis())
    }

    /**
     * Only place a ConnectionManager is built; later calls reuse the existing one and just replace
     * its CompanionDeviceManager.
     */
    fun setCompanionDeviceManager (cdm: CompanionDeviceManager, systemBtManager: BluetoothManager) {
        if (connectionManager == null) {
            connectionManager = ConnectionManager(this, systemBtManager)
        }
        connectionManager!!.setCompanionDeviceManager(cdm)
    }

    fun unregisterBluetoothReceiver(context: Context) {
        connectionManager?.unregisterBluetoothReceiver(context)
    }

    fun setBTDevice(device: BluetoothDevice, context: Context) {
        connectionManager?.setBluetoothDevice(device, context)
    }

    fun connectToPC(type: ConnectionManager.ConnectionType) {
        // Only logs; the connect call below is still skipped by the safe call when the manager is
        // missing.
        if (connectionManager == null) {
            Timber.e("connectionManager in service is null")
        }
        connectionManager?.connect(connectionInfo, type)
    }

    fun getDeviceConnectionInfo() = connectionInfo

    /**
     * Delegates to the existing manager; nothing happens if no manager has been created yet or it
     * was released.
     */
    fun retryConnect() {
        connectionManager?.retry()
    }

    fun getDeviceManager() = deviceManger

    /**
     * Listeners added while the manager is null are dropped, not queued, and a released manager
     * takes its listeners with it.
     */
    fun addConnectionListener(listener: ConnectionListener) {
        connectionManager?.addConnectionListener(listener)
    }

    fun removeConnectionListener(listener: ConnectionListener) {
        connectionManager?.removeConnectionListener(listener)
    }

    /**
     * Reports false both when disconnected and when no manager exists.
     */
    fun isConnected() = connectionManager?.isConnected() ?: false

    /**
     * Only sends the disconnect command; the actual teardown happens later in onDisconnectSent.
     */
    fun disconnect() {
        connectionManager?.sendCommand(Commands().disconnect())
    }

    fun sendCommand(command: PackageClass) {
        connectionManager?.sendCommand(command)
    }

    /**
     * Leaves a connected manager untouched, so calling this while connected has no effect; once
     * nulled, a later setCompanionDeviceManager creates a fresh manager.
     */
    fun releaseConnectionManager() {
        Timber.d("releaseConnection")
        if (!isConnected()) {
            connectionManager?.release()
            connectionManager = null
        }
    }

    fun setLoginState(state: Boolean) {
        isLoginIn = state
    }

    fun isLoggedIn() = isLoginIn

    fun setAsusReturnData(returnData: ReturnData?) {
        asusReturnDataStore = returnData
    }

    fun getAsusReturnData() = asusReturnDataStore

    fun getEliteUserProfile(): EliteUserProfile? = eliteUserProfile

    fun setEliteUserProfile(profile: EliteUserProfile?) {
        eliteUserProfile = profile
    }

    fun getEliteUserProfileForAC(): EliteUserProfile4AC? = eliteUserProfile4AC

    fun setEliteUserProfileForAC(profile: EliteUserProfile4AC?) {
        eliteUserProfile4AC = profile
    }

    fun getEliteUserHeadshot(): BitmapDrawable? = eliteUserHeadShot

    fun setEliteUserHeadshot(img: BitmapDrawable) {
        eliteUserHeadShot = img
    }

    fun getEliteRankIcon(): BitmapDrawable? = eliteRankIcon

    fun setEliteRankIcon(img: BitmapDrawable) {
        eliteRankIcon = img
    }

    fun onBackPressed() {
        onBackPressListeners.forEach {
            it.onBackPressed()
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener gets at most one callback per
     * onBackPressed.
     */
    fun addBackPressListener(listener: OnBackPressListener) {
        if (!onBackPressListeners.contains(listener)) {
            onBackPressListeners.add(listener)
        }
    }

    fun removeBackPressListener(listener: OnBackPressListener) {
        if (onBackPressListeners.contains(listener)) {
            onBackPressListeners.remove(listener)
        }
    }

    fun setDeviceConnectionInfo(connectInfo: ConnectionInfo) {
        connectionInfo = connectInfo
        Timber.d("setDeviceConnectionInfo = $connectInfo")
    }

    /**
     * Single-slot listener: setting a new one replaces the previous one, unlike the list-based
     * monitor listeners.
     */
    fun setAppConfigDataListener(appConfigDataListener: AppConfigDataListener) {
        this.appConfigDataListener = appConfigDataListener
    }

    fun setSystemConfigDataListener(systemConfigDataListener: SystemConfigDataListener) {
        this.systemConfigDataListener = systemConfigDataListener
    }

    /**
     * Duplicates are ignored, the same as for back-press listeners.
     */
    fun addMonitorDataListener(monitorDataListener: MonitorDataListener) {
        if (!monitorDataListeners.contains(monitorDataListener)) {
            monitorDataListeners.add(monitorDataListener)
        }
    }

    fun removeMonitorDataListener(monitorDataListener: MonitorDataListener) {
        if (monitorDataListeners.contains(monitorDataListener)) {
            monitorDataListeners.remove(monitorDataListener)
        }
    }

    fun cleanMonitorListener() {
        monitorDataListeners.clear()
    }

    fun setPowerDataListener(powerDataListener: PowerDataListener) {
        this.powerDataListener = powerDataListener
    }

    // Dispatches a received package by its protocol command byte
    override fun onPackageReceived(packageClass: PackageClass) {
        when (packageClass.command.toInt()) {
            -1 -> {}
            -126 -> {
                // Sub-dispatch on the reply command; reply codes not listed here are ignored.
                when (packageClass.replyCommand.toInt()) {
                    -1 -> {
                        // The payload is decoded as UTF-8 text and parsed into a PCInfo, which
                        // becomes the baseline state in DeviceManager.
                        val pcInfo = PCInfo(String(packageClass.sendData, StandardCharsets.UTF_8))
                        uwpVersion = pcInfo.uwpVersion
                        deviceManger.setPCInfo(pcInfo)
                        powerDataListener?.onPCInfoChanged(pcInfo.throttleGearMode)
                        systemConfigDataListener?.onKeyStatusChanged(pcInfo.pcKey)
                        // Connection success is signalled only after the PC info is stored and
                        // listeners are told, so code reacting to the connected event can already
                        // read PCInfo.
                        connectionManager?.notifyOnConnected()
                    }
                    -2 -> {
                        val pcInfo = PCInfo(String(packageClass.sendData, StandardCharsets.UTF_8))
                        // Updates only the CPU, GPU and storage parts of the stored info, but
                        // listeners receive this freshly parsed PCInfo rather than the stored one.
                        deviceManger.updateMonitorData(pcInfo.cpuInfo, pcInfo.gpuInfo, pcInfo.storageInfo)
                        monitorDataListeners.forEach {
                            it.onPcInfoChanged(pcInfo)
                        }
                    }
                    -6 -> {
                        Timber.d("Receive disconnect from server.")
                        // Answers the PC's request by sending our own disconnect command, which
                        // leads to onDisconnectSent.
                        disconnect()
                    }
                }
            }
            1 -> {
                // With no PCInfo stored yet, or a false flag, the key is reported as ACkey rather
                // than Rog.
                val deviceType = if (deviceManger.getPCInfo()?.isRogProductLine == true) PcKey.Type.Rog else PcKey.Type.ACkey
                notifySystemConfigDataChanged(deviceType, packageClass)
            }
            2 -> {
                notifySystemConfigDataChanged(PcKey.Type.Win, packageClass)
            }
            3 -> {
                notifySystemConfigDataChanged(PcKey.Type.TouchPad, packageClass)
            }
            4 -> {
                notifySystemConfigDataChanged(PcKey.Type.Amplifier, packageClass)
            }
            9 -> {
                notifySystemConfigDataChanged(PcKey.Type.OdControl, packageClass)
            }
            5 -> {
                notifyAppConfigDataChanged(AppConfig.Type.GameFirst, packageClass)
            }
            6 -> {
                notifyAppConfigDataChanged(AppConfig.Type.GameVisual, packageClass)
            }
            7 -> {
                notifyAppConfigDataChanged(AppConfig.Type.SonicStudio, packageClass)
            }
            8 -> {
                notifyAppConfigDataChanged(AppConfig.Type.SonicRadar, packageClass)
            }
            -125 -> {
                startMonitorRunnable()
            }
            -3 -> {
                // Only the throttle gear mode is taken from this payload; the rest of the stored
                // PCInfo is kept.
                val pcInfo = PCInfo(String(packageClass.sendData, StandardCharsets.UTF_8))
                val throttleGearModeLive = pcInfo.throttleGearMode
                val manager = deviceManger
                manager.updateThrottleGearMode(throttleGearModeLive)
                // Listeners get the stored value after the update, and they get no callback while
                // no baseline PCInfo exists.
                manager.getPCInfo()?.let {
                    powerDataListener?.onPCInfoChanged(it.throttleGearMode)
                }
            }
        }
    }

    /**
     * Turns a read failure into a connection-lost notification through the manager, rather than
     * tearing it down here.
     */
    override fun onReadingThreadException() {
        Timber.e("onReadingThreadException from app service.")
        connectionManager?.notifyConnectingLost()
    }

    /**
     * Disconnects and releases the manager but keeps the field pointing to it, so isConnected and
     * sendCommand still go to the released instance until releaseConnectionManager runs.
     */
    override fun onDisconnectSent() {
        Timber.d("Disconnect from app service.")
        connectionManager?.disconnect()
        connectionManager?.release()
    }

    private fun startMonitorRunnable() {
        connectionManager?.startMonitorRunnable()
    }

    /**
     * The payload is converted to an int and written into the stored key state. Listeners then
     * receive the whole PcKey, not just the changed value, so they always see every key's current
     * status.
     */
    private fun notifySystemConfigDataChanged(
        type: PcKey.Type,
        packageClass: PackageClass
    ) {
        Timber.d("notifySystemConfigDataChanged = $type, value = ${PackageClass.byteArrayToInt(packageClass.sendData)}")
        val value = PackageClass.byteArrayToInt(packageClass.sendData)
        val manager = deviceManger
        manager.updatePcKey(type, value)
        // With no PCInfo stored yet, the key update has nothing to notify and the listener is not
        // called.
        manager.getPCInfo()?.let {
            systemConfigDataListener?.onKeyStatusChanged(it.pcKey)
        }
    }

    private fun notifyAppConfigDataChanged(
        type: AppConfig.Type,
        packageClass: PackageClass
    ) {
        // Data type 5 carries a full config payload; otherwise only the selected index
        if (packageClass.dataType.toInt() == 5) {
            // extendData is passed with the decoded text; the resulting config is added to
            // DeviceManager under its type.
            val appConfig = AppConfig(String(packageClass.sendData, StandardCharsets.UTF_8), type, packageClass.extendData)
            Timber.d("notifyAppConfigDataChanged = $appConfig")
            deviceManger.addAppConfig(appConfig)
        } else {
            val value = PackageClass.byteArrayToInt(packageClass.sendData)
            // Only the selected index for this type is changed, e.g. a payload converting to 2
            // sets selection 2 on the stored config.
            deviceManger.updateAppConfigSelected(type, value)
        }
        // Listeners always get the stored config after either branch. An index update that arrives
        // before any full config for this type produces no callback.
        deviceManger.getAppConfig(type)?.let {
            appConfigDataListener?.onAppConfigDataChanged(it)
        }
    }
}
