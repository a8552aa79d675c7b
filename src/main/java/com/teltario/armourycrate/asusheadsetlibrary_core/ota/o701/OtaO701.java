/*
 * Drives one firmware-over-the-air update of a Bluetooth device through an SDK singleton, entirely
 * through callbacks. otaExecute initializes the SDK, registers this object for connection events,
 * loads the SPP UUID preferences into static fields and starts an SPP connect, then returns at
 * once. When onStatusChanged sees the connected code, initParams asks for device info and
 * registers mStatusListener. startUpdate then starts the transfer. DeviceInfoListener in turn
 * starts RequestDfuThread to request DFU info. mStatusListener forwards progress and reports
 * failure or success to the IOtaListener, and a disconnect destroys the SDK. The running and
 * commit flags are mirrored into the shared UiDataModel, which initParams reads back on a later
 * connect.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota.o701;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.LorvevelConnector;
import com.lorvevel.sdk.LorvevelSDK;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.IOtaListener;
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaBtBase;
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState;
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Runs one firmware update over Classic SPP through the Lorvevel SDK: connect, read device info,
 * request DFU info, transfer, then apply the new firmware. The result is reported to the
 * IOtaListener.
 */
public class OtaO701 extends OtaBtBase implements LorvevelConnector.LorvevelConnectionListener {

    /**
     * Taken from the SDK in otaExecute and null until then, so onStatusChanged, removeAllListener
     * and otaFinish only work after otaExecute has run.
     */
    private LorvevelConnector _lorvevelDeviceConnector = null;
    private BluetoothDevice device;
    private IOtaListener listener;
    /**
     * SDK logger, used for caught exceptions and for the delayed-commit trace.
     */
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Serializes the DFU-info request step of RequestDfuThread, which can be started both after
     * the device info is read and after STATUS_SUCCEED, so two runs never issue their requests
     * interleaved.
     */
    private final Object mLock = new Object();
    /**
     * Static, so every instance shares it; initPreference replaces it with the stored list each
     * time an update starts.
     */
    public static ArrayList<PreferenceUtility.UUID_INFO> gUUIDInfoList = new ArrayList<>();
    public static String gUUIDSelectedName = null;
    /**
     * UUID string that connectClassicDevice parses for the SPP connection; being static, the value
     * set by the last initPreference persists across instances.
     */
    public static String CURRENT_UUID = UuidTable.LORVEVEL_SPP_UUID.toString();
    /**
     * Both defaults are replaced by the SDK's reported values in initParams once the connection is
     * up, before RequestDfuThread reads them.
     */
    private ChipType mChipType = ChipType.AB158x;
    private DeviceType mDeviceType = DeviceType.HEADSET;
    /**
     * Minimum battery level passed to applyNewFirmware. It starts at 30 and is replaced by a
     * non-null otaExecute argument. It is replaced again by the UiDataModel value when initParams
     * gets past its running check.
     */
    private int mBatteryLevelThrd = 30;
    /**
     * Set only through setFotaRunningFlag so the UiDataModel copy stays equal; the battery-low,
     * cancel and reboot branches do nothing unless it is true.
     */
    private boolean mIsFotaRunning = false;
    private boolean mIsCommit = false;
    /**
     * Written inside mLock by RequestDfuThread and polled outside the lock by the same thread.
     */
    private FotaInfo mFotaInfo;
    private String filePath;
    /**
     * Becomes true once the SDK is initialized; a disconnect releases the SDK only when it is set.
     */
    private boolean isInit = false;
    private final String TAG = "OtaUpdater";

    /**
     * Always returns 0; the real outcome reaches the caller through the IOtaListener callbacks
     * instead.
     */
    @Override
    public int checkOtaResult() {
        return 0;
    }

    /**
     * Keeps its own copies of the device and listener besides handing them to the base class,
     * because the callbacks below use these fields.
     */
    public OtaO701(BluetoothDevice device, IOtaListener listener) {
        super(device, listener);
        this.device = device;
        this.listener = listener;
    }

    @Override
    public int otaExecute(Context context, String filePath, Integer batteryThrd) {

        this.filePath = filePath;
        if (batteryThrd !=null){
            this.mBatteryLevelThrd = batteryThrd;
        }
        LorvevelSDK.getInst().init(context);
        isInit = true;
        _lorvevelDeviceConnector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        _lorvevelDeviceConnector.registerConnectionListener(OtaO701.this);
        initPreference(context);
        try {
            // Only the address comes from the Bluetooth device; the name is fixed and the signal
            // value is not used for connecting.
            BleDeviceInfo mCurConnDevice = new BleDeviceInfo("O701", device.getAddress(), 0);
            mCurConnDevice.rssi_valid = false;
            connectClassicDevice(mCurConnDevice);
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public int otaRestartDevice() {
        return 0;
    }

    @Override
    public int otaCommit() {
        return 0;
    }

    @Override
    public void onStatusChanged(int status) {
        Logger.INSTANCE.log(true, TAG, "onStatusChanged=" + status);
        // Connection status codes reported by the Lorvevel connector
        String statusName;
        switch (status) {
            case 1000:
                statusName = "CONNECTION_STATUS_BASE";
                break;
            case 1001:
                statusName = "WAITING_CONNECTABLE";
                break;
            case 1011:
                statusName = "CONNECTING";
                break;
            case 1012:
                statusName = "CONNECTED";
                break;
            case 1031:
                statusName = "CONNECTION_ERROR";
                otaStatusFail(OtaState.CONNECT_FAILED,status);
                break;
            case 1021:
                statusName = "DISCONNECTING";
                break;
            case 1022:
                statusName = "DISCONNECTED";
                otaStatusFail(OtaState.CONNECT_FAILED,status);
                break;
            case 1032:
                statusName = "INITIALIZATION_FAILED";
                otaStatusFail(OtaState.CONNECT_FAILED,status);
                break;
            case 1033:
                statusName = "CONNECTED_WRONG_ROLE";
                otaStatusFail(OtaState.CONNECT_FAILED,status);
                break;
            default:
                statusName = "UNKNOWN_STATUS";
                break;
        }

        Logger.INSTANCE.log(true, TAG, "onStatusChanged=" + statusName);

        // initParams must run before startUpdate. initParams reads FOTA_IS_RUNNING and registers
        // the status listener while mIsFotaRunning is still false. startUpdate only sets the
        // running flag after starting the transfer.
        if (status == 1012) {
            UiDataModel.getInstance().setParam("KEY_BDADDRESS", _lorvevelDeviceConnector.getDevice().getTargetAddr());
            initParams();
            startUpdate(filePath);
            return;
        }

        // A disconnect has already reported CONNECT_FAILED in the switch above. Here the shared
        // address is also cleared, and the listeners and SDK are torn down when the SDK was
        // initialized.
        if (status == 1022) {
            UiDataModel.getInstance().setParam("KEY_BDADDRESS", "");
            if (isInit) {
                release();
            }
        }
    }

    @Override
    public void onDataReceived(LorvevelBaseMsg lorvevelBaseMsg) {
        if (lorvevelBaseMsg == null) {
            Logger.INSTANCE.log(true, TAG, "onDataReceived");
        } else {
            if (lorvevelBaseMsg.getMsgID() != null) {
                Logger.INSTANCE.log(true, TAG, "onDataReceived=" + lorvevelBaseMsg.getMsgID().getCmdName());
            }
            if (lorvevelBaseMsg.getMsgContent() != null) {
                Logger.INSTANCE.log(true, TAG, "onDataReceived=," + lorvevelBaseMsg.getMsgContent().getClass().getName() + "," + lorvevelBaseMsg.getMsgContent().toString());
            }
        }
    }

    /**
     * Copies the entry's name and UUID into the static fields used by connectClassicDevice.
     */
    private static void setUUID(PreferenceUtility.UUID_INFO uuid) {
        gUUIDSelectedName = uuid.mName;
        CURRENT_UUID = uuid.mUUID;
        Logger.INSTANCE.log(true, "Utils", "Set UUID:" + gUUIDSelectedName + ", " + CURRENT_UUID);
    }

    /**
     * Overwrites only CURRENT_UUID and leaves the selected name as it was.
     */
    private static void setUUIDForce(String uuid) {
        CURRENT_UUID = uuid;
    }

    /**
     * Case-insensitive linear search where the first matching entry wins. No match, including a
     * null name, leaves both static fields unchanged.
     */
    private static void setUUID(String name) {
        for (PreferenceUtility.UUID_INFO uuid : gUUIDInfoList) {
            if (uuid.mName.equalsIgnoreCase(name)) {
                setUUID(uuid);
                break;
            }
        }
    }

    /**
     * Loads the stored UUID list and selected name. When the list is empty, it seeds two entries
     * with upper-cased SPP UUID strings and saves them together with the current selected name.
     * The last call then sets CURRENT_UUID to a fixed string, so the UUID used to connect is that
     * string whatever name was selected.
     */
    private void initPreference(Context context) {
        gUUIDInfoList = PreferenceUtility.getUUIDList(context);
        gUUIDSelectedName = PreferenceUtility.getUUIDSelectedName(context);
        if (gUUIDInfoList.size() == 0) {
            PreferenceUtility.UUID_INFO uuid = new PreferenceUtility.UUID_INFO();
            uuid.mName = "LORVEVEL_UUID";
            uuid.mUUID = UuidTable.LORVEVEL_SPP_UUID.toString().toUpperCase();
            gUUIDInfoList.add(uuid);
            uuid = new PreferenceUtility.UUID_INFO();
            uuid.mName = "COMMON_UUID";
            uuid.mUUID = UuidTable.COMMON_SPP_UUID.toString().toUpperCase();
            gUUIDInfoList.add(uuid);
            PreferenceUtility.saveUUIDList(context, gUUIDInfoList);
            PreferenceUtility.saveUUIDSelectedName(context, gUUIDSelectedName);
        }
        setUUID(gUUIDSelectedName);
        setUUIDForce("00000000-0000-0000-0099-AABBCCDDEEFF");
    }

    /**
     * Builds the transfer settings: typical type, dual target, the same file path for both file
     * arguments, and adaptive mode. It sets the SDK chip type before starting, and marks the
     * update as running only after startDataTransfer has been called.
     */
    private void startUpdate(String filePath) {
        FotaSettings.FotaTypeEnum fotaType = FotaSettings.FotaTypeEnum.Typical;
        FotaSettings.FotaTargetEnum fotaTarget = FotaSettings.FotaTargetEnum.Dual;
        LorvevelSDK.getInst().mChipType = ChipType.AB157x;
        FotaSettings fotaConfig = new FotaSettings(fotaType, fotaTarget, filePath, filePath);
        fotaConfig.setFotaMode(FotaSettings.FotaModeEnum.Adaptive);
        Logger.INSTANCE.log(true, TAG, "Start Update");
        LorvevelSDK.getInst().getLorvevelFotaControl().startDataTransfer(fotaConfig, null);
        setFotaRunningFlag(true);
    }

    /**
     * Listeners are unregistered before the SDK instance is destroyed, because removeAllListener
     * reaches the FOTA control through that instance.
     */
    private void release() {
        removeAllListener();
        LorvevelSDK.getInst().destroy();
    }

    /**
     * Targets the given address over SPP. UUID.fromString throws IllegalArgumentException if
     * CURRENT_UUID is malformed, and the catch in otaExecute absorbs it.
     */
    private void connectClassicDevice(BleDeviceInfo device) {
        LorvevelDevice connectDevice = new LorvevelDevice();
        connectDevice.setApiStrategy(new TestDeviceStrategy());
        connectDevice.setTargetAddr(device.address);
        connectDevice.setDeviceName(device.device_name);
        connectDevice.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        ConnectionUUID mUUID = new ConnectionUUID(UUID.fromString(CURRENT_UUID));
        _lorvevelDeviceConnector.connect(connectDevice, mUUID);
    }

    /**
     * Refreshes device and chip type from the SDK, which RequestDfuThread uses later to choose the
     * DFU target.
     */
    private void initParams() {
        Logger.INSTANCE.log(true, TAG, "initParams");
        mDeviceType = LorvevelSDK.getInst().getDeviceType();
        mChipType = LorvevelSDK.getInst().getChipType();
        if ((mChipType == ChipType.AB158x_DUAL) || (mChipType == ChipType.AB157x_DUAL) || (mChipType == ChipType.AB1565_DUAL)
                || (mChipType == ChipType.AB1565_DUAL_V3) || (mChipType == ChipType.AB1568_DUAL) || (mChipType == ChipType.AB1568_DUAL_V3)) {
        }

        // UiDataModel must already hold a Boolean under this key; the cast unboxes it.
        boolean isFotaRunning = (boolean) UiDataModel.getInstance().getParam("FOTA_IS_RUNNING");
        // When an update is already running, the method returns before the threshold is read and
        // before any listener is registered again. A reconnect during a transfer therefore keeps
        // the existing registration.
        if (isFotaRunning) {
            Logger.INSTANCE.log(true, TAG, "FOTA is running, not to getDeviceInfo");
            return;
        } else {
            Logger.INSTANCE.log(true, TAG, "getDeviceInfo");
            LorvevelSDK.getInst().getLorvevelDeviceControl().getDeviceInfo(new OtaO701.DeviceInfoListener());
        }

        // Requires an Integer under this key; it replaces the threshold that otaExecute may have
        // set.
        mBatteryLevelThrd = (int) UiDataModel.getInstance().getParam("FOTA_BATTERY_LEVEL_THRESHOLD");

        // Registers the status listener and asks the connector to reopen, only when no update is
        // marked running.
        if (!mIsFotaRunning) {
            addAllListener();
            LorvevelSDK.getInst().getLorvevelDeviceConnector().setReopenFlag(true);
        }
    }

    /**
     * Unregisters the connection listener and the status listener together, and only when the SDK
     * still exposes a FOTA control.
     */
    private void removeAllListener() {
        if (LorvevelSDK.getInst().getLorvevelFotaControl() != null) {
            Logger.INSTANCE.log(true, TAG, "removeAllListener");
            _lorvevelDeviceConnector.unregisterConnectionListener(OtaO701.this);
            LorvevelSDK.getInst().getLorvevelFotaControl().unregisterOTAStatusListener(mStatusListener);
        }
    }

    private void addAllListener() {
        if (LorvevelSDK.getInst().getLorvevelFotaControl() != null) {
            Logger.INSTANCE.log(true, TAG, "addAllListener");
            LorvevelSDK.getInst().getLorvevelFotaControl().registerOTAStatusListener(mStatusListener);
        }
    }

    /**
     * Handles the asynchronous device-info reply requested in initParams.
     */
    private class DeviceInfoListener implements LorvevelDeviceListener {
        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        }

        @Override
        public final void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            try {
                if (code != LorvevelStatusCode.STATUS_SUCCESS) {
                } else {
                    LinkedList<LorvevelDevice> devices = (LinkedList<LorvevelDevice>) ((LorvevelDeviceInfoMsg) msg).getMsgContent();
                    LorvevelDevice localDevice = devices.get(0);
                    if (LorvevelSDK.getInst().isPartnerExisting()) {
                        LorvevelDevice partnerDevice = devices.get(1);
                        Logger.INSTANCE.log(true, TAG, String.format("%s, %s", localDevice.getDeviceVid(), partnerDevice.getDeviceVid()));
                    } else {
                        Logger.INSTANCE.log(true, TAG, String.format("%s, not found", localDevice.getDeviceVid()));
                    }
                    new OtaO701.RequestDfuThread().start();
                }
            } catch (Exception e) {
                gLogger.e(e);
            }
        }
    }

    /**
     * Chooses the DFU target from the chip and device types. Any of the six dual chip types gives
     * Dual. Otherwise headset, speaker or dongle gives Single, and earbuds gives Dual. Any other
     * type leaves mFotaInfo unchanged. For example, chip AB158x with device type EARBUDS requests
     * Dual. A true FOTA_ONLY_OTA_AGENT flag then issues a further Single request, whose result
     * replaces the earlier one.
     */
    private class RequestDfuThread extends Thread {
        public final void run() {
            try {
                synchronized (mLock) {
                    LorvevelFOTAControl controller = LorvevelSDK.getInst().getLorvevelFotaControl();
                    Logger.INSTANCE.log(true, TAG, "variable = ChipType: " + mChipType.getName());
                    if (                    (mChipType == ChipType.AB158x_DUAL) || (mChipType == ChipType.AB157x_DUAL) || (mChipType == ChipType.AB1565_DUAL) ||
                            (mChipType == ChipType.AB1565_DUAL_V3) || (mChipType == ChipType.AB1568_DUAL) || (mChipType == ChipType.AB1568_DUAL_V3)) {
                        mFotaInfo = controller.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
                    } else if ((mDeviceType == DeviceType.HEADSET) || (mDeviceType == DeviceType.SPEAKER) || (mDeviceType == DeviceType.DONGLE)) {
                        mFotaInfo = controller.requestDFUInfo(FotaSettings.FotaTargetEnum.Single);
                    } else {
                        if (mDeviceType == DeviceType.EARBUDS) {
                            mFotaInfo = controller.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
                        }
                    }
                    // Requires a Boolean under this key in UiDataModel.
                    boolean isFotaOnlyOtaAgent = (boolean) UiDataModel.getInstance().getParam("FOTA_ONLY_OTA_AGENT");
                    Logger.INSTANCE.log(true, TAG, "isFotaOnlyOtaAgent: " + isFotaOnlyOtaAgent);
                    if (isFotaOnlyOtaAgent) {
                        mFotaInfo = controller.requestDFUInfo(FotaSettings.FotaTargetEnum.Single);
                    }
                }

                // Checks up to three times, sleeping one second after each miss, for DFU info with
                // a firmware version. It stops at the first check that finds one, so it waits at
                // most about three seconds.
                for (int i = 0; i < 3; i++) {
                    if ((mFotaInfo == null) || (mFotaInfo.getFwVersion() == null)) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.INSTANCE.log(true, TAG, "FwVersion= " + mFotaInfo.getFwVersion());
                        break;
                    }
                }

                if (mFotaInfo == null) {
                    Logger.INSTANCE.log(true, TAG, "mFotaInfo == null");
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMsgContent("Failed in Request DFU");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Mirrors the flag into UiDataModel so initParams can read it on a later connection.
     */
    private void setFotaRunningFlag(boolean isFotaRunning) {
        mIsFotaRunning = isFotaRunning;
        UiDataModel.getInstance().setParam("FOTA_IS_RUNNING", mIsFotaRunning);
    }

    /**
     * Mirrors the commit flag into UiDataModel under its own key.
     */
    private void setCommitFlag(boolean flag) {
        mIsCommit = flag;
        UiDataModel.getInstance().setParam("COMMIT_IS_RUNNING", mIsCommit);
    }

    /**
     * Registered by addAllListener and removed by removeAllListener; receives the transfer's
     * status and progress.
     */
    private LorvevelFOTAControl.LorvevelFOTAStatusListener mStatusListener = new LorvevelFOTAControl.LorvevelFOTAStatusListener() {

        // Waits the given number of milliseconds on a new thread, then applies the firmware.
        void delayedCommit(final int delayMs) {
            // The battery threshold is read when the sleeping thread wakes, not when the commit is
            // scheduled.
            Logger.INSTANCE.log(true, TAG, "delayedCommit: " + delayMs);
            gLogger.d(TAG,"delayedCommit: " + delayMs);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delayMs);
                    } catch (Exception e) {
                        gLogger.e(e);
                    }
                    LorvevelSDK.getInst().getLorvevelFotaControl().applyNewFirmware(mBatteryLevelThrd);
                }
            }).start();
        }

        @Override
        public void onFotaStatusChanged(com.lorvevel.sdk.api.utils.FotaStatus newStatus) {
            Logger.INSTANCE.log(true, TAG, "onFotaStatusChanged: newStatus= " + newStatus.name());
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            int errorCode =  getFotaStatusCode(newStatus);
            switch (newStatus) {
                case STATUS_STARTED:
                    msg.setMsgContent("FOTA Started");
                    break;
                case STATUS_UNKNOWN:
                case STATUS_READY_TO_UPDATE_FILESYSTEM:
                case EXCEPTION:
                case INTERRUPTED:
                case ERROR_STATUS:
                case RESPONSE_TIMEOUT:
                case WRONG_PARTITION_ADDR:
                case FOTA_BIN_FILE_NOT_FOUND:
                case ABNORMALLY_DISCONNECTED:
                case DEVICE_CANCELLED:
                case DEVICE_CANCELLED_PARTNER_LOSS:
                case DEVICE_CANCELLED_FOTA_FAIL:
                case DEVICE_CANCELLED_FOTA_TIMEOUT:
                case DEVICE_CANCELLED_FOTA_NOT_ALLOWED:
                case DEVICE_CANCELLED_FOTA_SP_LOST:
                case DEVICE_CANCELLED_FOTA_AGENT_LOST:
                case DEVICE_CANCELLED_FOTA_BT_OFF:
                case DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING:
                case DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE:
                case DEVICE_CANCELLED_FOTA_UNKNOWN_REASON:
                case CONNECTION_ERROR:
                case FOTA_BIN_FILE_SIZE_TOO_LARGE:
                case PING_FAIL:
                case RHO_FAIL:
                case ERROR_SHA256:
                case PARTNER_NOT_FOUND:
                case FILESYSTEM_SIZE_FAIL:
                case COMMIT_FAIL:
                case CMD_RETRY_FAIL:
                case FOTA_START_FAIL:
                case UNEXPECTED_RHO:
                // Any status not named in another case, such as STATUS_AUTO_REBOOT, falls into
                // this failure branch through default and reports its own mapped code.
                default:
                    Logger.INSTANCE.log(true, TAG, "FOTA Fail");
                    msg.setMsgContent("FOTA Fail");
                    otaStatusFail(OtaState.FAIL,errorCode);
                    if (!mIsFotaRunning) {
                        return;
                    }
                    setFotaRunningFlag(false);
                    break;
                case BATTERY_LOW:
                    msg.setMsgContent("FOTA Battery Low");
                    if (!mIsFotaRunning) {
                        return;
                    }
                    setFotaRunningFlag(false);
                    setCommitFlag(false);
                    otaStatusFail(OtaState.FAIL,errorCode);
                    break;
                case USER_CANCELLED:
                    msg.setMsgContent("FOTA Cancelled");
                    if (!mIsFotaRunning) {
                        return;
                    }
                    setFotaRunningFlag(false);
                    setCommitFlag(false);
                    otaStatusFail(OtaState.FAIL,errorCode);
                    break;
                // Clears both flags and starts a fresh DFU-info request without reporting anything
                // to the listener.
                case STATUS_SUCCEED:
                    msg.setMsgContent("FOTA Succeed");
                    setFotaRunningFlag(false);
                    setCommitFlag(false);
                    RequestDfuThread getDfuThread = new RequestDfuThread();
                    getDfuThread.start();
                    break;
                case STATUS_REBOOT:
                    msg = new LorvevelBaseMsg();
                    msg.setMsgContent("FOTA Reboot");
                    Logger.INSTANCE.log(true, TAG, "Start Commit, mIsFotaRunning: " + mIsFotaRunning);
                    // Applies the firmware only for an update this instance started. It sets the
                    // commit flag and reports success, and leaves the running flag set.
                    if (mIsFotaRunning) {
                        LorvevelSDK.getInst().getLorvevelFotaControl().applyNewFirmware(mBatteryLevelThrd);
                        setCommitFlag(true);
                        otaFinish();
                    }
                    break;
            }
            Logger.INSTANCE.log(true, TAG, "onFotaStatusChanged: msg= " + msg);
        }

        @Override
        public void onFotaProgressChanged(int progress) {
            Logger.INSTANCE.log(true, TAG, "progress" +progress);
            listener.onProgressChanged(progress);
        }

        // Maps each status to a fixed code. STATUS_SUCCEED gives 30001, and the failure statuses
        // give 30002 to 30032 in the order listed. Unknown, started, reboot, auto-reboot and
        // ready-to-update-filesystem give 30033 to 30037, and any status not listed gives -1.
        public int getFotaStatusCode(FotaStatus status) {
            switch (status) {
                case STATUS_STARTED:
                    return 30034;
                case STATUS_UNKNOWN:
                    return 30033;
                case STATUS_REBOOT:
                    return 30035;
                case STATUS_AUTO_REBOOT:
                    return 30036;
                case STATUS_READY_TO_UPDATE_FILESYSTEM:
                    return 30037;
                case STATUS_SUCCEED:
                    return 30001;
                case EXCEPTION:
                    return 30002;
                case INTERRUPTED:
                    return 30003;
                case ERROR_STATUS:
                    return 30004;
                case RESPONSE_TIMEOUT:
                    return 30005;
                case BATTERY_LOW:
                    return 30006;
                case WRONG_PARTITION_ADDR:
                    return 30007;
                case FOTA_BIN_FILE_NOT_FOUND:
                    return 30008;
                case ABNORMALLY_DISCONNECTED:
                    return 30009;
                case USER_CANCELLED:
                    return 30010;
                case DEVICE_CANCELLED:
                    return 30011;
                case DEVICE_CANCELLED_PARTNER_LOSS:
                    return 30012;
                case DEVICE_CANCELLED_FOTA_FAIL:
                    return 30013;
                case DEVICE_CANCELLED_FOTA_TIMEOUT:
                    return 30014;
                case DEVICE_CANCELLED_FOTA_NOT_ALLOWED:
                    return 30015;
                case DEVICE_CANCELLED_FOTA_SP_LOST:
                    return 30016;
                case DEVICE_CANCELLED_FOTA_AGENT_LOST:
                    return 30017;
                case DEVICE_CANCELLED_FOTA_BT_OFF:
                    return 30018;
                case DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING:
                    return 30019;
                case DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE:
                    return 30020;
                case DEVICE_CANCELLED_FOTA_UNKNOWN_REASON:
                    return 30021;
                case CONNECTION_ERROR:
                    return 30022;
                case FOTA_BIN_FILE_SIZE_TOO_LARGE:
                    return 30023;
                case PING_FAIL:
                    return 30024;
                case RHO_FAIL:
                    return 30025;
                case ERROR_SHA256:
                    return 30026;
                case PARTNER_NOT_FOUND:
                    return 30027;
                case FILESYSTEM_SIZE_FAIL:
                    return 30028;
                case COMMIT_FAIL:
                    return 30029;
                case CMD_RETRY_FAIL:
                    return 30030;
                case FOTA_START_FAIL:
                    return 30031;
                case UNEXPECTED_RHO:
                    return 30032;
                default:
                    return -1;
            }
        }
    };

    /**
     * Reports SUCCESS with a null error value, then stops receiving connection events. The
     * device's later disconnect therefore no longer reaches onStatusChanged, where it would report
     * CONNECT_FAILED or release the SDK.
     */
    private void otaFinish() {
        Logger.INSTANCE.log(true, TAG, "");
        listener.onStateChanged(OtaState.SUCCESS,null);
        _lorvevelDeviceConnector.unregisterConnectionListener(OtaO701.this);
    }

    /**
     * Passes the state and code straight through. The code is either a raw connector status such
     * as 1031 or a mapped FOTA code such as 30010.
     */
    private void otaStatusFail(OtaState status, int errCode ) {
        Logger.INSTANCE.log(true, TAG, "");
        listener.onStateChanged(status,errCode);
    }

    /**
     * Holds the name and address handed to connectClassicDevice; only the address takes part in
     * equality.
     */
    private static class BleDeviceInfo {
        public String device_name = null;
        public String address = null;
        public boolean rssi_valid = true;
        public int rssi;

        public BleDeviceInfo(String device_name, String address, int rssi) {
            this.device_name = device_name;
            this.address = address;
            this.rssi = rssi;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BleDeviceInfo))
                return false;
            BleDeviceInfo info = (BleDeviceInfo)obj;
            // Addresses that differ only in letter case compare equal.
            if (this.address.equalsIgnoreCase(info.address))
                return true;
            else
                return false;
        }
    }
}
