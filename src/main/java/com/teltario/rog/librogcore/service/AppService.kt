/*
 * Keeps process-wide app and session state and fronts a single lazily created ConnectionManager,
 * acting as that manager's PackageListener. setCompanionDeviceManager must run first to create the
 * manager; until then, and after releaseConnectionManager, every connection call is a null-safe
 * no-op. Incoming packages reach onPackageReceived, which switches on the command:
 * acknowledgements and key or app-config commands update the shared DeviceManager first and then
 * notify listeners with data read back from it. Back-press and monitor listeners are deduplicated
 * lists, while the app-config, system-config and power listeners each hold one slot that the next
 * setter replaces.
 */
package com.teltario.rog.librogcore.service

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.companion.CompanionDeviceManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.wifi.WifiManager

import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo
import com.teltario.rog.librogapi.pojo.asus.ReturnData
import com.teltario.rog.librogcore.connection.Commands
import com.teltario.rog.librogcore.connection.ConnectionInfo
import com.teltario.rog.librogcore.connection.ConnectionListener
import com.teltario.rog.librogcore.connection.ConnectionManager
import com.teltario.rog.librogcore.connection.PackageListener
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.old.PackageClass
import com.teltario.rog.librogcore.service.listener.AppConfigDataListener
import com.teltario.rog.librogcore.service.listener.MonitorDataListener
import com.teltario.rog.librogcore.service.listener.PowerDataListener
import com.teltario.rog.librogcore.service.listener.SystemConfigDataListener
import com.teltario.rog.librogcore.service.pojo.AppConfig
import com.teltario.rog.librogcore.service.pojo.PCInfo
import com.teltario.rog.librogcore.service.pojo.PcKey
import com.teltario.rog.librogcore.ui.OnBackPressListener
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.libroglogger.RLog

import java.nio.charset.StandardCharsets
import java.util.Date

object AppService : PackageListener {

    private const val TAG = "[SERVICE]"

    /**
     * Fixed core version; init only writes it to the log.
     */
    var coreVersion = "5.6.10"
    /**
     * "0.0.0" is a sentinel that init checks to decide whether it has already run.
     */
    var appVersion = "0.0.0"
    /**
     * Filled from the device-information acknowledgement through setConnectedACVersion.
     */
    var uwpVersion = "0.0.0"
    var isWebViewProcessing = false
    var isNeedToResetWebView = false
    var isConnectByQRCode = false
    var openUserInfo : OpenUserInfo? = null
    var eliteUserProfile : EliteUserProfile? = null
    /**
     * Loaded from SharedPreferencesManager in init and passed to every connect and retry call.
     */
    private var connectionInfo = ConnectionInfo()

    /**
     * Null until setCompanionDeviceManager creates it, and set back to null by
     * releaseConnectionManager.
     */
    private var connectionManager: ConnectionManager? = null
    private val onBackPressListeners = arrayListOf<OnBackPressListener>()
    private var monitorDataListeners = arrayListOf<MonitorDataListener>()

    /**
     * Single-slot listeners: each setter replaces the previous one, and there is no removal other
     * than replacement.
     */
    private var appConfigDataListener: AppConfigDataListener? = null
    private var systemConfigDataListener: SystemConfigDataListener? = null
    private var powerDataListener: PowerDataListener? = null

    private var eliteUserProfile4AC: EliteUserProfile4AC? = null
    private var asusMemberReturnData: ReturnData? = null
    private var normalUserHeadShot: BitmapDrawable? = null
    private var eliteUserHeadShot: BitmapDrawable? = null
    private var eliteRankIcon : BitmapDrawable? = null

    private val deviceManger = DeviceManager()

    private var isLoginIn: Boolean = false

    fun init(context: Context) {
        // Returns early once appVersion is no longer the sentinel, so repeated init calls do not
        // reset the usage start time or reload connectionInfo.
        if (appVersion != "0.0.0") {
            return
        }

        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.let {
                appVersion = it.replace(" ", "")
                    .replace("[Beta]", "")
                    .replace("(", ".")
                    .replace(")", "")
                RLog.i("$TAG appVersion = $appVersion")
            }
        } catch (e: Exception) {
            // On failure appVersion keeps the sentinel, so a later init call repeats the whole
            // setup.
            RLog.e("$TAG Get appVersion failed")
        }

        FeedbackManager.setUsageTimeStart(Date().time)
        RLog.i("$TAG Core version : $coreVersion")
        // Replaces any in-memory connectionInfo with the stored one.
        connectionInfo = SharedPreferencesManager.getConnectionInfo()
        RLog.i("$TAG connectionInfo : $connectionInfo")
    }

     /**
      * Called only on the device-information acknowledgement, so uwpVersion and the feedback
      * record always receive the same value.
      */
     private fun setConnectedACVersion(version: String) {
        uwpVersion = version
        FeedbackManager.setConnectedACVersion(uwpVersion)
    }

    /****************************************************************
     *************************** Connection *************************
     ***************************************************************/

    fun setCompanionDeviceManager(cdm: CompanionDeviceManager,systemBtManager : BluetoothManager) {
        // The manager is created once with the first BluetoothManager passed in; later calls reuse
        // it and only hand over the new CompanionDeviceManager.
        if (connectionManager == null) {
            connectionManager = ConnectionManager(this,systemBtManager)
        }
        connectionManager?.setCompanionDeviceManager(cdm)
    }

    /**
     * This and the next setters do nothing when no manager exists yet.
     */
    fun setWifiManager(wifiManager: WifiManager) {
        connectionManager?.setWifiManager(wifiManager)
    }

    fun unregisterBluetoothReceiver(context: Context) {
        connectionManager?.unregisterBluetoothReceiver(context)
    }

    fun setBTDevice(device: BluetoothDevice, context: Context) {
        connectionManager?.setBluetoothDevice(device, context)
    }

    fun connectToPC(type: ConnectionManager.ConnectionType) {
        // Only logs the missing manager; the null-safe calls below then do nothing.
        if(connectionManager == null){
            RLog.e("$TAG connectionManager is null")
        }
        // A direct connect is always marked as foreground; use retryConnect with a flag to retry
        // in the background.
        connectionManager?.isInBackground(false)
        connectionManager?.connect(connectionInfo, type)
    }

    fun retryConnect(type: ConnectionManager.ConnectionType, isRetryBackground: Boolean) {
        // Type and background mode are set before retry so that retry runs with them.
        connectionManager?.setConnectionType(type)
        connectionManager?.isInBackground(isRetryBackground)
        connectionManager?.retry(connectionInfo)
    }

    /**
     * Retries with whatever type and background mode were last set on the manager.
     */
    fun retryConnect() {
        connectionManager?.retry(connectionInfo)
    }

    fun addConnectionListener(listener: ConnectionListener) {
        connectionManager?.addConnectionListener(listener)
    }

    fun removeConnectionListener(listener: ConnectionListener) {
        connectionManager?.removeConnectionListener(listener)
    }

    fun isConnected(): Boolean {
        // Reports false when no manager exists.
        return connectionManager?.isConnected ?: false
    }

    fun disconnect() {
        // Sends the disconnect command, then saves a fresh ConnectionInfo to preferences; the
        // in-memory connectionInfo field is left unchanged.
        connectionManager?.sendCommand(Commands().disconnect())
        SharedPreferencesManager.setConnectionInfo(ConnectionInfo())
    }

    fun sendCommand(command: PackageClass) {
        connectionManager?.sendCommand(command)
    }

    fun releaseConnectionManager() {
        // An active connection is never released here; the manager is kept until isConnected
        // reports false.
        if (!isConnected()) {
            RLog.d("$TAG release connection")
            connectionManager?.release()
            connectionManager = null
        }
    }

    fun setLoginState(state : Boolean){
        isLoginIn = state
    }

    fun isLoggedIn() : Boolean{
        return isLoginIn
    }

    fun getDeviceManager(): DeviceManager {
        return deviceManger
    }

    fun getDeviceConnectionInfo(): ConnectionInfo {
        return connectionInfo
    }

    fun setDeviceConnectionInfo(connectionInfo: ConnectionInfo) {
        // Changes only the in-memory value; nothing is written to preferences here.
        this.connectionInfo = connectionInfo
        RLog.s("$TAG setDeviceConnectionInfo = $connectionInfo")
    }

    fun getAsusReturnData(): ReturnData? {
        return this.asusMemberReturnData
    }

    fun setAsusReturnData(asusMemberReturnData: ReturnData?) {
        this.asusMemberReturnData = asusMemberReturnData
    }

    fun getNormalUserHeadshot() : BitmapDrawable?{
        return normalUserHeadShot
    }

    fun setNormalUserHeadshot(img : BitmapDrawable){
        normalUserHeadShot = img
    }

    fun getEliteUserProfileForAC() : EliteUserProfile4AC?{
        return eliteUserProfile4AC
    }

    fun setEliteUserProfileForAC(eliteUserProfile4AC: EliteUserProfile4AC?){
        this.eliteUserProfile4AC = eliteUserProfile4AC
    }

    fun getEliteUserHeadshot() : BitmapDrawable?{
        return eliteUserHeadShot
    }

    fun setEliteUserHeadshot(img : BitmapDrawable){
        eliteUserHeadShot = img
    }

    fun getEliteRankIcon() : BitmapDrawable?{
        return eliteRankIcon
    }

    fun setEliteRankIcon(img : BitmapDrawable){
        eliteRankIcon = img
    }


    /****************************************************************
     ***************************** Events ***************************
     ***************************************************************/

    fun onBackPressed() {
        // Listeners are called in the order they were added; a listener must not add or remove
        // back-press listeners while this loop is running.
        onBackPressListeners.forEach { listener ->
            listener.onBackPressed()
        }
    }

    fun addBackPressListener(listener: OnBackPressListener) {
        // Duplicate registrations are ignored, so each listener is called at most once per back
        // press.
        if (!onBackPressListeners.contains(listener)) {
            onBackPressListeners.add(listener)
        }
    }

    fun removeBackPressListener(listener: OnBackPressListener) {
        if (onBackPressListeners.contains(listener)) {
            onBackPressListeners.remove(listener)
        }
    }

    fun setAppConfigDataListener(appConfigDataListener: AppConfigDataListener) {
        this.appConfigDataListener = appConfigDataListener
    }

    fun setSystemConfigDataListener(systemConfigDataListener: SystemConfigDataListener) {
        this.systemConfigDataListener = systemConfigDataListener
    }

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

    /**
     * Drops every monitor listener at once, unlike removeMonitorDataListener.
     */
    fun cleanMonitorListener() {
        monitorDataListeners.clear()
    }

    fun setPowerDataListener(powerDataListener: PowerDataListener) {
        this.powerDataListener = powerDataListener
    }

    override fun onPackageReceived(packageClass: PackageClass) {
        // Logs the payload decoded as UTF-8 text, whatever the command.
        RLog.s("$TAG nPackageReceived : ${packageClass.sendData.toString(StandardCharsets.UTF_8)}")
        when (packageClass.command) {
            PackageClass.ROGCommand_Ack -> {
                // Only three reply commands are handled; any other acknowledgement is ignored.
                when (packageClass.replyCommand) {
                    PackageClass.ROGCommand_DeviceInformation -> {
                        // The device-information payload is UTF-8 text that PCInfo parses.
                        val pcInfo = PCInfo(packageClass.sendData.toString(StandardCharsets.UTF_8))
                        setConnectedACVersion(pcInfo.uwpVersion)
                        deviceManger.setPCInfo(pcInfo)

                        powerDataListener?.onPCInfoChanged(pcInfo.throttleGearMode)
                        systemConfigDataListener?.onKeyStatusChanged(pcInfo.pcKey)

                        RLog.d("onPackageReceived : pcInfo = $pcInfo")
                        // Runs after the PCInfo is stored and the power and key listeners are
                        // notified, so DeviceManager already holds the device data when the
                        // manager signals that the connection is up.
                        connectionManager?.notifyOnConnected()
                    }
                    PackageClass.ROGCommand_Monitor -> {
                        val pcInfo = PCInfo(packageClass.sendData.toString(StandardCharsets.UTF_8))
                        // Only CPU, GPU and storage figures are copied into DeviceManager, but
                        // monitor listeners receive the whole parsed PCInfo.
                        deviceManger.updateMonitorData(
                            pcInfo.cpuInfo,
                            pcInfo.gpuInfo,
                            pcInfo.storageInfo
                        )
                        monitorDataListeners.forEach { listener ->
                            listener.onPcInfoChanged(pcInfo)
                        }
                    }
                    PackageClass.ROGCommand_Disconnect -> {
                        RLog.d("$TAG Receive disconnect from server.")
                        // A disconnect from the PC is answered through the same path as a local
                        // disconnect: a disconnect command is sent and the stored connection info
                        // is reset.
                        disconnect()
                    }
                }
            }
            PackageClass.ROGCommand_ROGKey -> {
                notifySystemConfigDataChanged(
                    if (deviceManger.getPCInfo()?.isRogProductLine == true) {
                        PcKey.Type.Rog
                    } else {
                        PcKey.Type.ACkey
                    }, packageClass
                )
            }
            PackageClass.ROGCommand_WinKey -> {
                notifySystemConfigDataChanged(PcKey.Type.Win, packageClass)
            }
            PackageClass.ROGCommand_TouchPad -> {
                notifySystemConfigDataChanged(PcKey.Type.TouchPad, packageClass)
            }
            PackageClass.ROGCommand_ESSAmplifier -> {
                notifySystemConfigDataChanged(PcKey.Type.Amplifier, packageClass)
            }
            PackageClass.ROGCommand_ODControl -> {
                notifySystemConfigDataChanged(PcKey.Type.OdControl, packageClass)
            }
            PackageClass.ROGCommand_GameFirst -> {
                notifyAppConfigDataChanged(AppConfig.Type.GameFirst, packageClass)
            }
            PackageClass.ROGCommand_GameVisual -> {
                notifyAppConfigDataChanged(AppConfig.Type.GameVisual, packageClass)
            }
            PackageClass.ROGCommand_SonicStudio -> {
                notifyAppConfigDataChanged(AppConfig.Type.SonicStudio, packageClass)
            }
            PackageClass.ROGCommand_SonicRadar -> {
                notifyAppConfigDataChanged(AppConfig.Type.SonicRadar, packageClass)
            }
            PackageClass.ROGCommand_InitializationFinish -> {
                // Periodic monitoring starts only after the PC reports that initialization has
                // finished.
                startMonitorRunnable()
            }
            PackageClass.ROGCommand_OperatingMode -> {
                // Parses the payload only for its throttle gear mode and updates just that field;
                // the power listener is notified from the stored PCInfo, so nothing is sent if
                // none exists.
                deviceManger.updateThrottleGearMode(
                    PCInfo(packageClass.sendData.toString(
                        StandardCharsets.UTF_8)
                    ).throttleGearMode
                ).let {
                    deviceManger.getPCInfo()?.let { pcInfo ->
                        powerDataListener?.onPCInfoChanged(
                            pcInfo.throttleGearMode
                        )
                    }
                }
            }
        }
    }

    override fun onReadingThreadException() {
        RLog.e("$TAG onReadingThreadException from app service.")
        // A failure on the reading thread is reported to the manager as a lost connection rather
        // than as a disconnect.
        connectionManager?.notifyConnectingLost()
    }

    override fun onDisconnectSent() {
        RLog.d("$TAG Disconnect from app service.")
        // Order matters: the link is closed, the manager is released, and the cached device data
        // is cleared last; the connectionManager field itself stays non-null.
        connectionManager?.disconnect()
        connectionManager?.release()
        deviceManger.clear()
    }

    private fun startMonitorRunnable() {
        connectionManager?.startMonitorRunnable()
    }

    private fun notifySystemConfigDataChanged(type: PcKey.Type, packageClass: PackageClass) {
        // The payload is decoded as an Int with byteArrayToInt, both for this log and for the
        // update below.
        RLog.s("$TAG notifySystemConfigDataChanged = $type, value = ${PackageClass.byteArrayToInt(packageClass.sendData)}")
        PackageClass.byteArrayToInt(packageClass.sendData).let { value ->
            deviceManger.updatePcKey(type, value).let {
                deviceManger.getPCInfo()?.let { pcInfo ->
                    systemConfigDataListener?.onKeyStatusChanged(pcInfo.pcKey)
                }
            }
        }
    }

    private fun notifyAppConfigDataChanged(type: AppConfig.Type, packageClass: PackageClass) {
        // A dataType of XMLWithData carries a full UTF-8 text config that is added as a whole; any
        // other dataType carries only an Int selection that updates an existing config of that
        // type.
        if (packageClass.dataType == PackageClass.ROGDataType_XMLWithData) {
            // extendData is passed into the config unchanged, together with the decoded text and
            // the type.
            AppConfig(String(packageClass.sendData, StandardCharsets.UTF_8), type, packageClass.extendData).let {
                RLog.s("$TAG notifyAppConfigDataChanged = $it")
                deviceManger.addAppConfig(it)
            }
        } else {
            PackageClass.byteArrayToInt(packageClass.sendData).let { value ->
                deviceManger.updateAppConfigSelected(type, value)
            }
        }

        // The config is read back after either branch, so if an Int selection arrives for a type
        // with no stored config, getAppConfig may return null and the listener is not called.
        deviceManger.getAppConfig(type)?.let { appConfig ->
            appConfigDataListener?.onAppConfigDataChanged(appConfig)
        }
    }
}
