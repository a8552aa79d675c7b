/*
 * Drives a connected earbud set, an agent plus an optional partner, through queued flows. Each
 * public get or set method packs its arguments into a FlowObj, using the string keys declared at
 * the end, and hands it to mLorvevelSDK.addFlow. execFlow later dispatches the flow to a do*
 * method, which sends commands through the MMI or ANC manager. Replies arrive on the two listener
 * objects. These fill shared state such as mSdkAncSettings and the side and partner flags, and
 * post one result per flow through updateResult, which calls back on a new thread and then runs
 * the next flow. Unsolicited device notifications go through updateGlobalResult instead.
 */
package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.LorvevelMmiListener;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi1562.model.AntennaInfo;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelDeviceOperationNotifyType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * execFlow overrides the base class, while onGlobalRead and onGlobalChanged, called below, are not
 * declared here and come from the supertypes.
 */
public class AB1562DeviceControl extends SDKBaseControl implements LorvevelDeviceControl {
    /**
     * Serves both as the log tag and as the key under which both listeners are registered with
     * their managers.
     */
    String TAG = AB1562DeviceControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Last find-me channel and behavior the device confirmed. OnRespSuccess copies them from the
     * find-me flow's parameters on stage MmiStageFindMe, and doGetFindMyBuds reports them without
     * asking the device. Both start at 0.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;
    /**
     * Set by notifyAgentIsRight. It decides which side each agent or partner value lands on in
     * sealing and environment-detection results, and which gesture-ID parity
     * IsSetGestureToExistChannel rejects.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Whether a partner bud is linked, taken from notifyPartnerIsExisting or a pushed TWS_STATUS.
     * Multi-reply flows use it to pick their finishing reply: without a partner the agent's reply
     * completes the flow, otherwise only the partner's does.
     */
    volatile boolean mIsPartnerExisting = false;
    /**
     * Status byte from the latest OnPassThrough or OnAncTurnOn callback; it is stored even when no
     * flow is running.
     */
    volatile byte mAncOnOffStatus;
    volatile byte mAncIndex;
    volatile short mAncPassThruGain;
    /**
     * Set-side state of the multi-AI flow: doSetMultiAiStatus stores the requested index and
     * clears the flag before calling setVaIndex.
     */
    volatile boolean mIsSetPartnerMultiAi = false;
    volatile int mSetAiIndex = 0;
    /**
     * Agent's AI index, taken from the agent reply of a get. The partner reply must match it, so
     * the agent reply has to arrive first for the comparison to mean anything.
     */
    volatile int mGetAiIndex = 0;

    /**
     * Last states reported by notifyPairingModeState and notifyShareModeState. doSetPairingMode
     * and doSetShareMode compare a request with them and cancel when the request equals the cached
     * state. Until a report arrives both hold 0, the default for a byte field.
     */
    volatile byte mPairingModeState;
    volatile byte mShareModeState;
    /**
     * Cached link history. It stays null until notifyLinkHistory answers a get, and while it is
     * null notifyLinkDeviceStatus reports changes without recording them.
     */
    List<LorvevelLinkDeviceStatus> mLinkHistoryList = null;

    /**
     * Partner record holding its name, versions, IDs, battery and channel. It is created in the
     * constructor so partner replies always have an object to fill.
     */
    LorvevelDevice mLorvevelDevicePartner;
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    AbstractHost mAbstractHost;
    /**
     * Agent address, used to look up the host and to build both managers. doGetDeviceInfo also
     * copies it into both device records as their MAC.
     */
    String mTargetAddr;
    /**
     * Single ANC state object shared by the ANC get and set flows. Callbacks update it piece by
     * piece, and the ANC results posted by the listener carry this object.
     */
    LorvevelAncSettings mSdkAncSettings;

    /**
     * Both managers send commands over the same host and link parameters: the MMI manager serves
     * most features, the ANC manager serves environment detection.
     */
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelAncMgr mLorvevelAncMgr;

    /**
     * Chip-side filter indices used in commands and NV data, as opposed to the UI_ANC_FILTER
     * ordinals callers use. queryCustomFilter and queryLorvevelFilterAndSetSetting convert between
     * the two.
     */
    private class AB1562_ANC_INDEX {
        public static final int ANC_OFF = 0;
        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 10;
        public static final int PASSTHRU_FILTER_3 = 11;
    }

    /**
     * Takes the device from the connector; its target address selects the host from the
     * connector's linker, and both managers are bound to that address.
     */
    public AB1562DeviceControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector) {
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = lorvevelConnector;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);
        // The partner record starts empty except for the preferred protocol copied from the agent.
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());
        mSdkAncSettings = new LorvevelAncSettings();

        // BLE and LE Audio connections use GATT parameters that also carry the related device
        // address; every other protocol uses SPP with the target address only.
        LinkParam linkParam = null;
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE ||
                mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            linkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        } else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        // The listeners passed here are field initializers, which Java runs before this
        // constructor body, so they are already non-null at registration.
        mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, linkParam);
        mLorvevelMmiMgr.addListener(TAG, mLorvevelMmiListener);
        mLorvevelMmiMgr.setMgrStopWhenFail(true);

        mLorvevelAncMgr = new LorvevelAncMgr(mTargetAddr, mAbstractHost, linkParam);
        mLorvevelAncMgr.addListener(TAG, mLorvevelAncListener);
        mLorvevelAncMgr.setMgrStopWhenFail(true);
    }

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Receives MMI replies and notifications. Reply handlers mostly return early when no flow is
     * running, store what the reply carries, and post a result only on the reply that finishes the
     * current flow. Notification handlers push through updateGlobalResult instead.
     */
    public LorvevelMmiListener mLorvevelMmiListener = new LorvevelMmiListener() {

        // Turns a manager timeout into a STATUS_TIMEOUT result tagged with the running flow's
        // message ID and flow name, for example the content "TIMEOUT: GET_BATTERY_INFO". Posting
        // it also lets updateResult start the next flow.
        @Override
        public void onResponseTimeout() {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultObj = null;
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onResponseTimeout: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                resultObj.setMsgContent("TIMEOUT: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, resultObj);
        }

        // Fails the running flow with "FAIL: " plus the manager's reason; with no flow running,
        // the stop is only logged.
        @Override
        public void onStopped(String reason) {

            gLogger.d(TAG, "onStopped: " + reason);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultObj = null;
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                resultObj.setMsgContent("FAIL: " + reason);
            }

            updateResult(LorvevelStatusCode.STATUS_FAIL, resultObj);
        }

        // Completes flows that have no payload reply of their own, keyed by the stage name the
        // manager reports. Stages not listed here are ignored, and a WriteNV success finishes a
        // flow only when that flow is SET_ANC_SETTINGS.
        @Override
        public void OnRespSuccess(String stage) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (stage.equals("MmiStageFindMe")) {
                gLogger.d(TAG, "OnRespSuccess - MmiStageFindMe");
                LorvevelMyBudsMsg resultObj = null;
                LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
                if (mLorvevelSDK.mRunningFlow != null) {
                    // The values come from the running flow's parameters, not from the device
                    // reply, and are cached here for doGetFindMyBuds.
                    mFindMeChannel = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_CHANNEL);
                    mFindMeState = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_BEHAVIOR);

                    info.setTargetDeviceChannel(mFindMeChannel);
                    info.setBehavior(mFindMeState);
                }

                resultObj = new LorvevelMyBudsMsg(info);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            } else if (!mIsPartnerExisting && stage.equals("MmiStageSetClassicDeviceName")) {
                gLogger.d(TAG, "OnRespSuccess - SetClassicDeviceName");
                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.DEVICE_NAME);

                if (mLorvevelSDK.mRunningFlow != null) {
                    // The result echoes the requested name from the flow parameters rather than
                    // reading it back from the device.
                    resultObj.setMsgContent((String) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
                }

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            } else if (mIsPartnerExisting && stage.equals("MmiStageSetClassicDeviceNameRelay")) {
                gLogger.d(TAG, "OnRespSuccess - SetClassicDeviceNameRelay");
                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.DEVICE_NAME);

                if (mLorvevelSDK.mRunningFlow != null) {
                    resultObj.setMsgContent((String) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
                }

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            } else if (stage.equals("MmiStage_WriteNV")) {
                gLogger.d(TAG, "OnRespSuccess - MmiStage_WriteNV");
                // mSdkAncSettings already holds the filter, gain and save flag set by
                // doSetAncSettings, so it is reported as it stands.
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                    List<LorvevelAncSettings> list = new LinkedList<>();
                    list.add(mSdkAncSettings);

                    LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(list);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                }

            }
        }

        // Maps the boolean onto the SDK's smart-switch scale: on becomes 2 and off becomes 1, the
        // same values doSetSmartSwitchStatus reads.
        @Override
        public void OnGameModeStateChanged(boolean isOn) {
            gLogger.d(TAG, "onGameModeStateChanged");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            resultObj.setMsgContent(isOn ? 2 : 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        }

        // Stores each side's level as it arrives, but completes GET_BATTERY_INFO only on the last
        // expected reply. Example: with a partner, the agent reply only stores its level and the
        // partner reply then posts both. Without a partner, the agent reply posts, and the slave
        // level is the partner record's stored value.
        @Override
        public void OnBattery(byte role, byte level) {
            gLogger.d(TAG, "function = OnBattery, variable = role: " + role + "; level: " + level);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            // True for the reply that finishes the flow: an agent reply when no partner exists, or
            // any partner reply. A role that is neither agent nor partner yields false.
            boolean isExistedChannel = false;
            if (role == AgentPartnerEnum.AGENT.getId()) {
                isExistedChannel = (mIsPartnerExisting) ? false : true;
            } else {
                isExistedChannel = (role == AgentPartnerEnum.PARTNER.getId()) ? true : false;
            }

            // Levels are stored even when the running flow is not GET_BATTERY_INFO.
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setBatteryInfo(level);
            } else {
                mLorvevelDevicePartner.setBatteryInfo(level);
            }

            if (isExistedChannel && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO) {
                LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                info.setMasterLevel(mLorvevelDevice.getBatteryInfo());
                info.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());

                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                baseMsg.setMsgContent(info);

                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

            }
        }

        // Answers both auto-pause flows: 0xFF fails the flow, 0x00 reports false and any other
        // status reports true. There is no running-flow check here; updateResult only calls back
        // when a flow is running.
        @Override
        public void notifyIrOnOff(byte status) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
            if (status == (byte) 0xFF) {
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
            } else {
                baseMsg.setMsgContent((status == 0x00) ? false : true);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        }

        // Posts the raw reply bytes unchanged as the result of SEND_CUSTOM_CMD.
        @Override
        public void notifyCustomResp(byte[] data) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
            baseMsg.setMsgContent(data);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }

        // This handler and OnAncTurnOn only record the status byte; a set flow is finished by the
        // gain, turn-off or NV-write replies instead.
        @Override
        public void OnPassThrough(byte status) {
            mAncOnOffStatus = status;
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void OnAncTurnOn(byte status) {
            mAncOnOffStatus = status;
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void OnAncTurnOff(byte status) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            // The filter key holds the UI filter the caller chose, so this reply completes only a
            // saving request whose UI filter value is 0. Without saving, the gain reply completes it.
            if ((int) mLorvevelSDK.mRunningFlow.getParameter().get(ANC_PASSTHRU_FILTER) == 0 && mSdkAncSettings.getSaveOrNot()) {
                List<LorvevelAncSettings> list = new LinkedList<>();
                list.add(mSdkAncSettings);

                LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(list);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
        }

        // Answers the sealing flow. A non-zero status fails it. For role 0 the data must be
        // exactly three bytes starting with 0x01: byte 1 is the agent's value and byte 2 the
        // partner's, placed right or left by mIsAgentRight. Example: agent on the right with data
        // {0x01, 40, 55} gives right 40 and left 55. Any other role or data shape posts nothing.
        @Override
        public void notifyLeakageDetectionStatus(byte role, byte status, byte[] data, AgentPartnerEnum agentPartner) {
            String errorMsg = "";
            gLogger.d(TAG, "function = notifyLeakageDetectionStatus");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (status != (byte) 0x00) {
                errorMsg = "Status is wrong: " + status;
                gLogger.d(TAG, "notifyLeakageDetectionStatus: " + errorMsg);
                updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                return;
            }

            if (role == (byte) 0x00) {
                if (data == null) {
                    errorMsg = "Responsed data is invaid.";
                    gLogger.d(TAG, "notifyLeakageDetectionStatus: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }

                if (data[0] == (byte) 0x01 && data.length == 3) {
                    LorvevelSealingInfo info = new LorvevelSealingInfo();
                    if (mIsAgentRight == true) {
                        info.setRightSealing((data[1] == (byte) 0) ? 0 : data[1]);
                        info.setLeftSealing((data[2] == (byte) 0) ? 0 : data[2]);
                    } else {
                        info.setLeftSealing((data[1] == (byte) 0) ? 0 : data[1]);
                        info.setRightSealing((data[2] == (byte) 0) ? 0 : data[2]);
                    }

                    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                    baseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                    baseMsg.setMsgContent(info);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                }
            }
        }

        // The side is recorded, here and in mLorvevelSDK, before the running-flow check, so it is
        // kept even when no flow runs. The device records' channels are assigned only while a flow
        // runs, and the partner always gets the opposite stereo channel.
        @Override
        public void notifyAgentIsRight(boolean isRight) {
            gLogger.d(TAG, "function = notifyAgentIsRight: " + isRight);
            mIsAgentRight = isRight;
            mLorvevelSDK.gIsAgentRightSideDevice = isRight;

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (isRight) {
                mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
                mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
            } else {
                mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
                mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
            }
        }

        // Updates the partner flag here and in the SDK, then completes GET_TWS_CONNECT_STATUS.
        // doGetTwsConnectStatus sends the agent-channel request first, and this reply is the one
        // that posts the result.
        @Override
        public void notifyPartnerIsExisting(boolean isExisting) {
            gLogger.d(TAG, "function = notifyPartnerIsExisting");
            mIsPartnerExisting = isExisting;
            mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.TWS_STATUS);
                resultObj.setMsgContent(mIsPartnerExisting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
        }

        // First half of an ANC get. The gain arrives in hundredths, so 150 becomes 1.5, and the
        // filter is the chip index. Nothing is posted here; notifyGetPassThruGain finishes the
        // flow.
        @Override
        public void notifyAncStatus(byte filter, short gain) {
            gLogger.d(TAG, "function = notifyAncStatus");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            mSdkAncSettings.setAncGain((double) gain / 100);
            mSdkAncSettings.setAncPassthruFilter(filter);
        }

        @Override
        public void notifyGameModeState(byte gameModeState) {
            gLogger.d(TAG, "function = notifyGameModeState");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            resultObj.setMsgContent(gameModeState + 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        }

        // Second half of an ANC get. It stores the pass-through gain, maps the chip filter stored
        // by notifyAncStatus to its UI filter, and takes the UI gain from
        // mSdkAncSettings.queryGain. Example: chip filter 9 with pass-through gain 80 stores 0.8
        // and selects PassThrough1. It relies on doGetAncSettings sending getAncStatus before
        // getPassThruGain.
        @Override
        public void notifyGetPassThruGain(short gain) {
            gLogger.d(TAG, "function = notifyGetPassThruGain");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            mSdkAncSettings.setPassthruGain((double) gain / 100);

            int queryFilter = queryCustomFilter();
            double queryGain = mSdkAncSettings.queryGain(queryFilter);
            mSdkAncSettings.setFilter(queryFilter);
            mSdkAncSettings.setGain(queryGain);

            List<LorvevelAncSettings> list = new LinkedList<>();
            list.add(mSdkAncSettings);

            LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(list);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

        }

        // Finishes SET_ANC_SETTINGS when saving is off, because the gain command is the last one
        // doSetAncSettings sends in that case. With saving on, the NV-write success or the
        // turn-off reply finishes the flow instead.
        @Override
        public void notifySetAncPassThruGain(short gain) {
            gLogger.d(TAG, "function = notifySetAncPassThruGain");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            boolean saveOrNot = mSdkAncSettings.getSaveOrNot();

            if (!saveOrNot) {
                List<LorvevelAncSettings> list = new LinkedList<>();
                list.add(mSdkAncSettings);

                LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(list);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
        }

        // Keeps the NV bytes read by getAncData on the shared settings; doSetAncSettings requests
        // them only when saving.
        @Override
        public void notifyReadAncNv(byte[] data) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            mSdkAncSettings.setAncData(data);
        }

        // Agent and partner replies arrive separately. An agent reply without a setting is dropped
        // without failing the flow; otherwise its index is remembered and, without a partner,
        // posted. A partner reply fails the flow when it has no setting or its index differs from
        // the agent's, and a match posts the index. Example: agent 2 then partner 2 posts 2; agent
        // 2 then partner 1 fails.
        @Override
        public void notifyGetVaIndex(byte role, boolean isExisted, byte index) {
            gLogger.d(TAG, "function = notifyGetVaIndex");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultObj = null;
            if (role == AgentPartnerEnum.AGENT.getId()) {
                if (!isExisted) {
                    String errorMsg = "notifyGetVaIndex: Agent doesn't exist AI setting.";
                    gLogger.d(TAG, errorMsg);
                    return;
                }

                if (!mIsPartnerExisting) {
                    resultObj = new LorvevelBaseMsg();
                    resultObj.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                    resultObj.setMsgContent((int) index);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

                }
                mGetAiIndex = index;
            } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                if (!isExisted) {
                    String errorMsg = "Partner doesn't exist AI setting.";
                    gLogger.d(TAG, "notifyGetVaIndex: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }

                if (index != mGetAiIndex) {
                    String errorMsg = "Agent and Partner have the different AI setting.";
                    gLogger.d(TAG, "notifyGetVaIndex: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);

                    return;
                } else {
                    resultObj = new LorvevelBaseMsg();
                    resultObj.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                    resultObj.setMsgContent((int) index);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                }
            }

        }

        @Override
        public void notifySetVaIndex(byte role, boolean isSuccess) {
            gLogger.d(TAG, "function = notifySetVaIndex");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        // Answers GET_GESTURE_STATUS from the settings KeyActionInfo holds, not from the
        // gotGestureSetting argument, and only on the finishing reply as in OnBattery. The
        // requested ID picks the output: 255 returns every setting, 254 the even IDs, 253 the odd
        // IDs, and any other value the first setting with exactly that ID.
        @Override
        public void notifyGetKeyMap(byte role, boolean isSuccess, List<LorvevelGestureInfo> gotGestureSetting) {
            gLogger.d(TAG, "function = notifyGetKeyMap");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
                boolean isExistedChannel = false;
                String errorMsg = "";

                if (role == AgentPartnerEnum.AGENT.getId()) {
                    isExistedChannel = (mIsPartnerExisting) ? false : true;
                } else {
                    isExistedChannel = (role == AgentPartnerEnum.PARTNER.getId()) ? true : false;
                }

                // A failed status fails the flow only on the finishing reply; a failed agent reply
                // while a partner exists is ignored.
                if (isExistedChannel && !isSuccess) {
                    errorMsg = "GetGestureInfo has wrong status = " + isSuccess;
                    gLogger.d(TAG, "notifyGetGestureInfo: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }

                int gestureId = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_GESTURE);
                List<LorvevelGestureInfo> list = new ArrayList<>();

                if (gestureId == 255) {
                    if (isExistedChannel) {
                        gLogger.d(TAG, "GetGestureInfo: return all gesture info = " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                        LorvevelGestureMsg resultObj = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

                    }
                } else if (gestureId == 254 || gestureId == 253) {

                    if (isExistedChannel) {
                        // For example, with settings for IDs 0, 1, 2 and 3, a request for 254
                        // returns 0 and 2. An empty selection fails the flow.
                        boolean isAgentLeft = gestureId == 254 ? true : false;

                        for (LorvevelGestureInfo gotGesture : KeyActionInfo.getGotGestureSetting()) {
                            if ((gotGesture.getGestureId() % 2) == (isAgentLeft ? 0 : 1)) {
                                LorvevelGestureInfo sdkInfo = new LorvevelGestureInfo();
                                sdkInfo.setGestureId(gotGesture.getGestureId());
                                sdkInfo.setActionId(gotGesture.getActionId());
                                list.add(sdkInfo);
                            }
                        }

                        if (list.size() > 0) {
                            gLogger.d(TAG, "GetGestureInfo: total gesture info = " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                            gLogger.d(TAG, "GetGestureInfo: returned gesture info = " + getGestureInfoListString(list));
                            LorvevelGestureMsg resultObj = new LorvevelGestureMsg(ConvertToGestureSettings(list));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                        } else {
                            errorMsg = "It can't get corresponding gesture action id.";
                            gLogger.d(TAG, "notifyGetGestureInfo: " + errorMsg);
                            updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                        }
                    }

                } else {

                    if (isExistedChannel) {
                        // Returns on the first match, so with duplicate IDs only the earliest is
                        // reported; no match fails the flow.
                        for (LorvevelGestureInfo gotGesture : KeyActionInfo.getGotGestureSetting()) {
                            if (gotGesture.getGestureId() == gestureId) {
                                LorvevelGestureInfo sdkInfo = new LorvevelGestureInfo();
                                sdkInfo.setGestureId(gotGesture.getGestureId());
                                sdkInfo.setActionId(gotGesture.getActionId());
                                list.add(sdkInfo);

                                gLogger.d(TAG, "GetGestureInfo: total gesture info = " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                                gLogger.d(TAG, "GetGestureInfo: returned gesture info = " + getGestureInfoListString(list));
                                LorvevelGestureMsg resultObj = new LorvevelGestureMsg(ConvertToGestureSettings(list));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

                                return;
                            }
                        }
                        errorMsg = "It can't get corresponding gesture action id.";
                        gLogger.d(TAG, "notifyGetGestureInfo: " + errorMsg);
                        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    }
                }
            }

        }

        @Override
        public void notifySetKeyMap(byte role, boolean isSuccess) {
            gLogger.d(TAG, "function = notifySetKeyMap");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        // Finishes the gesture set and reset flows, whose last step is this NV reload after
        // setKeyMap. On success the list that was sent becomes the known settings and is returned,
        // so a later set merges against it. On failure the flow fails and the known settings stay
        // as they were.
        @Override
        public void notifyReloadNv(byte role, boolean isSuccess) {
            gLogger.d(TAG, "function = notifyReloadNv");
            String errorMsg = "";

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (mLorvevelSDK.mRunningFlow != null &&
                    (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS ||
                            mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)) {

                gLogger.d(TAG, "notifyReloadNv: SetGestureInfo status= " + isSuccess + ", role= " + Converter.byte2HexStr(role));
                boolean isExistedChannel = false;
                if (role == AgentPartnerEnum.AGENT.getId()) {
                    isExistedChannel = (mIsPartnerExisting) ? false : true;
                } else {
                    isExistedChannel = (role == AgentPartnerEnum.PARTNER.getId()) ? true : false;
                }

                if (isExistedChannel) {
                    if (isSuccess) {

                        KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
                        LorvevelGestureMsg resultObj = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                    } else {
                        errorMsg = "SetGestureInfo has wrong status =" + isSuccess;
                        gLogger.d(TAG, "notifySetGestureInfo: " + errorMsg);
                        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    }
                }
            }
        }

        // Firmware-info replies are the last step of doGetDeviceInfo. The agent reply posts the
        // agent alone when no partner exists, and any non-agent reply posts both records. The mid
        // field is filled from the pid value. There is no running-flow check; updateResult skips
        // the callback when no flow runs.
        @Override
        public void notifyFwInfo(byte role, String vid, String pid) {
            gLogger.d(TAG, "function = notifyFwInfo, variable = role: " + role);
            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setDeviceVid(vid);
                mLorvevelDevice.setDevicePid(pid);
                mLorvevelDevice.setDeviceMid(pid);

                if (!mIsPartnerExisting) {
                    List<LorvevelDevice> list = new LinkedList<>();
                    list.add(mLorvevelDevice);

                    LorvevelDeviceInfoMsg resultObj = new LorvevelDeviceInfoMsg(list);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                }
            } else {
                mLorvevelDevicePartner.setDeviceVid(vid);
                mLorvevelDevicePartner.setDevicePid(pid);
                mLorvevelDevicePartner.setDeviceMid(pid);

                List<LorvevelDevice> list = new LinkedList<>();
                list.add(mLorvevelDevice);
                list.add(mLorvevelDevicePartner);

                LorvevelDeviceInfoMsg resultObj = new LorvevelDeviceInfoMsg(list);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
        }

        // Only stores the version on the matching record; the firmware-info reply posts the device
        // info.
        @Override
        public void notifyFwVersion(byte role, String version) {
            gLogger.d(TAG, "function = notifyFwInfo, variable = role: " + role);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setFirmwareVer(version);
            } else {
                mLorvevelDevicePartner.setFirmwareVer(version);
            }
        }

        // Stores the name on the matching record. An empty name not flagged as the default is
        // dropped, but an empty default name is stored.
        @Override
        public void notifyDeviceName(byte role, boolean isSuccess, boolean isDefaultName, String deviceName) {
            gLogger.d(TAG, "function = notifyDeviceName, variable = role: " + role + "; deviceName: " + deviceName + "; isDefault: " + isDefaultName);
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (deviceName.length() == 0 && !isDefaultName) {
                return;
            }

            if (role == AgentPartnerEnum.AGENT.getId()) {
                mLorvevelDevice.setDeviceName(deviceName);
            } else {
                mLorvevelDevicePartner.setDeviceName(deviceName);
            }
        }

        @Override
        public void notifySetDeviceName(byte role, boolean isSuccess) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void notifyGetAntennaInfo(byte role, AntennaInfo antennaInfo) {

        }

        @Override
        public void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV data) {

        }

        // Handles unsolicited status pushes and forwards each through updateGlobalResult, so they
        // reach global listeners without completing the running flow. Module IDs not listed are
        // only logged.
        @Override
        public void notifyUpdateDeviceStatus(int notifyModuleId, int value) {
            gLogger.d(TAG, "function = notifyUpdateDeviceStatus");

            if (notifyModuleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
                // The shared settings take the new chip filter, but the pushed message carries a
                // fresh object whose gain depends on the filter type: ANC filters use the stored
                // ANC gain, pass-through filters the stored pass-through gain, and anything else
                // 0.0. Example: a push of value 10 reports PassThrough2 with the last known
                // pass-through gain.
                mSdkAncSettings.setAncPassthruFilter(value);
                int queryFilter = queryCustomFilter();

                List<LorvevelAncSettings> list = new LinkedList<>();
                LorvevelAncSettings sdkAncSettings = new LorvevelAncSettings();
                sdkAncSettings.setFilter(queryFilter);
                if (queryFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() ||
                        queryFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() ||
                        queryFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() ||
                        queryFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {

                    sdkAncSettings.setGain(mSdkAncSettings.getAncGain());

                } else if (queryFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() ||
                        queryFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() ||
                        queryFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {

                    sdkAncSettings.setGain(mSdkAncSettings.getPassthruGain());

                } else {
                    sdkAncSettings.setGain(0.0);
                }

                list.add(sdkAncSettings);
                LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(list);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            } else if (notifyModuleId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
                // Each battery push fills only its own slot and marks the other two as -1.
                LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                info.setMasterLevel(value);
                info.setSlaveLevel(-1);
                info.setBoxLevel(-1);

                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                baseMsg.setMsgContent(info);

                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

            } else if (notifyModuleId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
                LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                info.setMasterLevel(-1);
                info.setSlaveLevel(value);
                info.setBoxLevel(-1);

                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                baseMsg.setMsgContent(info);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

            } else if (notifyModuleId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
                LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                info.setMasterLevel(-1);
                info.setSlaveLevel(-1);
                info.setBoxLevel(value);

                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                baseMsg.setMsgContent(info);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            } else if (notifyModuleId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
                // The TWS state is pushed first, and updateGlobalResult sets mIsPartnerExisting
                // from it. A TWS get flow with no listener is then queued so the agent side and
                // partner presence are read again.
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                baseMsg.setMsgContent((value == 0) ? false : true);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

                getTwsConnectStatus(null);

                if (value == 1) { // Try to get their role after TWS connected
                    mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
                }

            } else if (notifyModuleId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
                baseMsg.setMsgContent(value);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        }

        // value must be a byte array. A failed cast or an out-of-range index in any branch is
        // caught and logged, so a malformed notification is dropped.
        @Override
        public void notifyUpdateDeviceData(int operationType, Object value) {
            gLogger.d(TAG, "function = notifyUpdateDeviceData");

            try {
                byte[] valueArray = (byte[]) value;
                if (operationType == LorvevelDeviceOperationNotifyType.NOTIFY_PAIRING_MODE_STATE.getValue()) {
                    notifyPairingModeState(valueArray[0]);
                } else if (operationType == LorvevelDeviceOperationNotifyType.NOTIFY_DEVICE_LINK_STATUS.getValue()) {
                    // Layout of a link-status notification: byte 0 old state, byte 1 new state,
                    // bytes 2 to 7 the six-byte address and bytes 8 to 37 the thirty-byte name.
                    // copyOfRange pads with zeros when the array is shorter than the range end.
                    notifyLinkDeviceStatus(valueArray[0], valueArray[1], Arrays.copyOfRange(valueArray, 2, 8), Arrays.copyOfRange(valueArray, 8, 38));
                } else if (operationType == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
                    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                    baseMsg.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
                    baseMsg.setMsgContent((byte[]) value);
                    updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                }
            } catch (Exception ex) {
                gLogger.e(ex);
            }
        }

        // Any non-zero status fails the set flow. 0x00 reports STATE_SET_SUCCESS rather than the
        // new state, which is reported through notifyShareModeState.
        @Override
        public void notifySetShareModeStatus(byte status) {
            gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            if (status != 0x00) {
                updateFailResult(mLorvevelSDK.mRunningFlow, "Failed to set share mode: status= " + Converter.byte2HexStr(status));
                return;
            } else {
                LorvevelShareModeInfo info = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                baseMsg.setMsgContent(info);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        }

        // Serves both as a get reply and as a spontaneous notification. The state is always
        // cached, then pushed globally when no flow runs, or posted as the running flow's result
        // otherwise.
        @Override
        public void notifyShareModeState(byte state) {
            gLogger.d(TAG, "function = notifyShareModeState: state: " + Converter.byte2HexStr(state));
            mShareModeState = state;

            LorvevelShareModeInfo info = new LorvevelShareModeInfo(state);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            baseMsg.setMsgContent(info);

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                return;
            }

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }

        // Same pattern as notifyShareModeState for the pairing state, with the raw byte as the
        // message content.
        @Override
        public void notifyPairingModeState(byte state) {
            gLogger.d(TAG, "function = notifyPairingModeState: state: " + Converter.byte2HexStr(state));

            mPairingModeState = state;

            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            baseMsg.setMsgContent(mPairingModeState);

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                return;
            }

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }

        @Override
        public void notifyA2dpInfo(A2dpInfo a2dpInfo) {

        }

        // Replaces the cached history with the entries in content. Each entry is one status byte,
        // a six-byte address and a thirty-byte name, and that single status serves as both old and
        // new state. count is only logged; the list itself decides how many entries are built.
        @Override
        public void notifyLinkHistory(int count, List<byte[]> content) {
            gLogger.d(TAG, "function = notifyLinkHistory: count: " + count);

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            mLinkHistoryList = new ArrayList<>();

            for (byte[] entry : content) {
                byte oldStatus = entry[0];
                byte[] address = Arrays.copyOfRange(entry, 1, 7);
                byte[] name = Arrays.copyOfRange(entry, 7, 37);

                LorvevelLinkDeviceStatus linkDevice = new LorvevelLinkDeviceStatus(oldStatus, oldStatus, address, name);
                mLinkHistoryList.add(linkDevice);
            }

            LorvevelLinkHistoryInfo info = new LorvevelLinkHistoryInfo(mLinkHistoryList);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LINK_HISTORY);
            baseMsg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }

        // Matches the address byte by byte against the cached history. For a known device, only
        // the first matching entry has its states updated in place. The reported object is a new
        // one that takes the stored name when name is null. An unknown device is reported as given
        // and appended to the history, if a history exists.
        @Override
        public void notifyLinkDeviceStatus(byte oldState, byte newState, byte[] address, byte[] name) {
            gLogger.d(TAG, "function = notifyLinkDeviceStatus: oldStatus: " + Converter.byte2HexStr(oldState) + "; newStatus: " + Converter.byte2HexStr(newState));

            LorvevelLinkDeviceStatus duplicatedDevice = null;

            if (mLinkHistoryList != null) {
                for (int i = 0; i < mLinkHistoryList.size(); i++) {
                    LorvevelLinkDeviceStatus historyDevice = mLinkHistoryList.get(i);
                    //duplicated device
                    boolean isSameAddress = Arrays.equals(historyDevice.getAddress(), address);
                    if (isSameAddress) {

                        if (name == null) {
                            duplicatedDevice = new LorvevelLinkDeviceStatus(oldState, newState, address, mLinkHistoryList.get(i).getName());
                        } else {
                            duplicatedDevice = new LorvevelLinkDeviceStatus(oldState, newState, address, name);
                        }

                        historyDevice.setOldStatus(oldState);
                        historyDevice.setNewStatus(newState);
                        break;
                    }
                }
            }

            if (duplicatedDevice == null) {
                // The history gets its own object, separate from the one sent in the message.
                duplicatedDevice = new LorvevelLinkDeviceStatus(oldState, newState, address, name);

                if (mLinkHistoryList != null) {
                    mLinkHistoryList.add(new LorvevelLinkDeviceStatus(oldState, newState, address, name));
                }
            }

            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LINK_DEVICE_STATUS);
            baseMsg.setMsgContent(duplicatedDevice);

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                return;
            }

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }

        @Override
        public void notifyDeviceType(boolean isDualDeviceMode) {

        }
    };

    /**
     * Receives ANC-manager replies; in this class it acts only on environment detection, timeouts,
     * stops and successes.
     */
    public LorvevelAncListener mLorvevelAncListener = new LorvevelAncListener() {
        // Same handling as the MMI listener's timeout and stop callbacks, so a failure in either
        // manager ends the running flow the same way.
        @Override
        public void onResponseTimeout() {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultObj = null;
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onResponseTimeout: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                resultObj.setMsgContent("TIMEOUT: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, resultObj);
        }

        @Override
        public void onStopped(String reason) {
            gLogger.d(TAG, "onStopped: " + reason);

            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultObj = null;
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                resultObj.setMsgContent("FAIL: " + reason);
            }

            updateResult(LorvevelStatusCode.STATUS_FAIL, resultObj);
        }

        @Override
        public void OnRespSuccess(String stage) {
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }

        }

        @Override
        public void OnAncTurnOn(byte status) {

        }

        @Override
        public void notifyAdaptiveEqStatus(byte status, byte on_off) {

        }

        @Override
        public void notifyAdaptiveEqIndex(AgentPartnerEnum role, byte index) {

        }

        @Override
        public void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum role, byte status) {

        }

        @Override
        public void notifyAdaptiveEqSuspendUpdateStatus(byte status, byte on_off) {

        }

        @Override
        public void notifyAdaptiveEqDetectionRuntimeStatus(byte status, byte cmd) {

        }

        @Override
        public void notifyAdaptiveEqDetectionStatus(byte status, byte detectionStatus) {

        }

        @Override
        public void notifyAncStatus(byte filter, short gain) {

        }

        @Override
        public void notifySetAncPassThruGain(short gain) {

        }

        @Override
        public void notifyUpdateDeviceStatus(int notifyModuleId, int value) {

        }

        // Pushes unsolicited environment-detection info globally. When the agent is on the right,
        // the partner's stationary noise goes before the agent's; otherwise the agent's goes
        // first. Given the channels set in notifyAgentIsRight, the fourth argument is therefore
        // always the left bud's value and the fifth the right bud's.
        @Override
        public void notifyUpdateDeviceData(int type, Object data) {
            if (type == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
                LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                // Any other data type throws ClassCastException here, and nothing in this handler
                // catches it.
                EnvironmentDetectionInfo environmentDetectionInfo = (EnvironmentDetectionInfo) data;

                LorvevelEnvironmentDetectionInfo sdkInfo =
                        (mIsAgentRight == true) ? new LorvevelEnvironmentDetectionInfo(environmentDetectionInfo.getLevel(), environmentDetectionInfo.getFFGain(), environmentDetectionInfo.getFBGain(), environmentDetectionInfo.getPartnerStationaryNoise(), environmentDetectionInfo.getAgentStationaryNoise()) :
                                new LorvevelEnvironmentDetectionInfo(environmentDetectionInfo.getLevel(), environmentDetectionInfo.getFFGain(), environmentDetectionInfo.getFBGain(), environmentDetectionInfo.getAgentStationaryNoise(), environmentDetectionInfo.getPartnerStationaryNoise());

                resultMsg.setMsgContent(sdkInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        @Override
        public void notifyFullAdaptiveAncStatus(byte role, FullAdaptiveAncInfo info) {

        }

        @Override
        public void notifyFullAdaptiveAncReport(byte type, byte[] data) {

        }

        @Override
        public void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum role, byte type, byte[] data) {

        }

        @Override
        public void notifyWindDetectionStatus(byte status, byte on_off) {

        }

        @Override
        public void notifyWindInfo(byte type, byte[] data) {

        }

        @Override
        public void notifyAncUserTriggerResult(AncUserTriggerSettings info) {

        }

        @Override
        public void notifyAncUserTriggerState(String status) {

        }

        @Override
        public void notifyEarCanalCompensationStatus(byte mode, byte role, byte value) {

        }

        // Completes only GET_ENVIRONMENT_DETECTION_INFO; with any other flow or no flow the reply
        // is ignored. The side order of the noise values follows the rule used for pushed info.
        @Override
        public void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo info) {
            gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");

            if (mLorvevelSDK.mRunningFlow == null ||
                    mLorvevelSDK.mRunningFlow.getFlowEnum() != LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
                return;
            }


            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);

            LorvevelEnvironmentDetectionInfo sdkInfo =
                    (mIsAgentRight == true) ? new LorvevelEnvironmentDetectionInfo(info.getLevel(), info.getFFGain(), info.getFBGain(), info.getPartnerStationaryNoise(), info.getAgentStationaryNoise()) :
                            new LorvevelEnvironmentDetectionInfo(info.getLevel(), info.getFFGain(), info.getFBGain(), info.getAgentStationaryNoise(), info.getPartnerStationaryNoise());

            resultMsg.setMsgContent(sdkInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }

        // Serves three flows. For the status get and set it posts on_off as an int on status 0, or
        // an error hint from getEDErrorMsg. For the info get, which requests the status first, a
        // non-zero status fails the flow with a hint and status 0 posts nothing, leaving the info
        // reply to finish it. Other flows ignore the reply.
        @Override
        public void notifyEnvironmentDetectionStatus(byte status, byte on_off) {
            if (mLorvevelSDK.mRunningFlow == null ||
                    (mLorvevelSDK.mRunningFlow.getFlowEnum() != LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS &&
                            mLorvevelSDK.mRunningFlow.getFlowEnum() != LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
                if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {

                    LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                    resultObj.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);

                    if (status != 0) {
                        String errorMsg = getEDErrorMsg(status);
                        resultObj.setMsgContent(errorMsg);
                        updateResult(LorvevelStatusCode.STATUS_FAIL, resultObj);
                    }

                }
                return;
            }

            LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (status == 0) {
                resultObj.setMsgContent((int) on_off);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            } else {
                String errorMsg = getEDErrorMsg(status);
                resultObj.setMsgContent(errorMsg);
                updateResult(LorvevelStatusCode.STATUS_FAIL, resultObj);
            }
        }
    };

    /**
     * Pushes an unsolicited message to global listeners without touching the running flow or
     * starting the next one. Only the listed message IDs pass; any other ID returns without a
     * push.
     */
    private void updateGlobalResult(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMsg) {
        gLogger.d(TAG, "function = updateGlobalResult");

        switch (baseMsg.getMsgID()) {
            case ANC_STATUS:
            case BATTERY_STATUS:
            case TWS_STATUS:
            case SHARE_MODE_STATE:
            case LINK_DEVICE_STATUS:
            case PAIRING_MODE_STATE:
            case ENVIRONMENT_DETECTION_INFO:
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                break;
            default:
                return;
        }

        switch (baseMsg.getMsgID()) {
            case TWS_STATUS:
                // A TWS_STATUS push also refreshes the partner flag. The cast needs Boolean
                // content, which notifyUpdateDeviceStatus builds from value != 0.
                mIsPartnerExisting = (boolean) baseMsg.getMsgContent();
                mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;
                gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
                break;
        }

        final String RESP = new Gson().toJson(baseMsg);
        gLogger.d(TAG, "result = " + RESP);

        // Marks the message as a push before the global callback sees it.
        baseMsg.setPush(true);
        onGlobalChanged(statusCode, baseMsg);
    }

    /**
     * Delivers a flow result on a new thread, so updateResult does not wait for listener code.
     * Read-type flows go to onGlobalRead and the listener's onRead, write-type flows to
     * onGlobalChanged and onChanged, and other flows get no callback. A null listener only skips
     * the per-flow call, and exceptions are logged instead of escaping the thread.
     */
    private void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode statusCode, final LorvevelBaseMsg baseMsg) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_BATTERY_INFO:
                        case GET_DEVICE_INFO:
                        case GET_ANC_SETTINGS:
                        case GET_TWS_CONNECT_STATUS:
                        case GET_GESTURE_STATUS:
                        case GET_RUNNING_OTA_INFO:
                        case GET_MULTI_AI_STATUS:
                        case GET_SEALING_STATUS:
                        case GET_AUTO_PLAY_PAUSE_STATUS:
                        case GET_SMART_SWITCH_STATUS:
                        case GET_FIND_MY_BUDS:
                        case GET_PAIRING_MODE_STATE:
                        case GET_SHARE_MODE_STATE:
                        case GET_LINK_HISTORY:
                        case SEND_CUSTOM_CMD:
                        case GET_ENVIRONMENT_DETECTION_INFO:
                        case GET_ENVIRONMENT_DETECTION_STATUS:
                            onGlobalRead(statusCode, baseMsg);

                            if (resultFlowObj.getListener() != null) {
                                gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                                resultFlowObj.getListener().onRead(statusCode, baseMsg);
                            }
                            break;
                        case SET_AUTO_PLAY_PAUSE_STATUS:
                        case SET_DEVICE_NAME:
                        case SET_ANC_SETTINGS:
                        case SET_GESTURE_STATUS:
                        case SET_FIND_MY_BUDS:
                        case SET_MULTI_AI_STATUS:
                        case SET_SMART_SWITCH_STATUS:
                        case RESET_GESTURE_STATUS:
                        case SYNC_CRC_WITH_DEVICE:
                        case SET_SHARE_MODE:
                        case SET_PAIRING_MODE_STATE:
                        case SET_DEVICE_LINK:
                        case SET_ENVIRONMENT_DETECTION_STATUS:
                            onGlobalChanged(statusCode, baseMsg);

                            if (resultFlowObj.getListener() != null) {
                                gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                                resultFlowObj.getListener().onChanged(statusCode, baseMsg);
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception ex) {
                    gLogger.e(ex);
                }
            }
        })).start();
    }

    /**
     * Posts a flow result and then advances. It tries the SDK lock at once, then waits up to 3000
     * ms, calls back only if the lock was obtained and a flow is running, and releases the lock.
     * runNextFlow is called whether or not the lock was obtained or a flow runs, so a result built
     * while no flow runs is logged and dropped.
     */
    final void updateResult(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMsg) {
        gLogger.d(TAG, "function = updateResult");

        final String RESP = new Gson().toJson(baseMsg);
        gLogger.d(TAG, "result = " + RESP);

        try {
            // The untimed tryLock runs first and the timed one only if it fails; an
            // InterruptedException from the timed wait lands in the catch below.
            if ((mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS))) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, statusCode, baseMsg);
                }
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        } finally { //release the lock if it was obtained
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                mLorvevelSDK.gFairLocker.unlock();
            }
        }

        // Reached after the lock handling on every path through the try, so each posted result
        // asks the SDK to run its next flow.
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Like the other public getters and setters, this only builds a FlowObj and hands it to
     * addFlow; the work happens later in the do* method execFlow picks. A null listener is
     * accepted, as notifyUpdateDeviceStatus shows.
     */
    @Override
    public final void getTwsConnectStatus(final LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Sends two requests: notifyAgentIsRight handles the first, and notifyPartnerIsExisting
     * finishes the flow.
     */
    public final void doGetTwsConnectStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();
        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public final void getDeviceInfo(final LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Requests the agent's name, firmware version and firmware info, then the same for the partner
     * when one is known. Roles and connectability are set locally at once from mIsPartnerExisting,
     * before any reply arrives; notifyFwInfo posts the result.
     */
    public final void doGetDeviceInfo(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.AGENT);

        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);

            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);
            // The partner record reuses the agent's target address as its MAC, and only the agent
            // is marked connectable.
            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);

        } else {
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }

        gLogger.d(TAG, "function = doGetDeviceInfo-end");
    }

    @Override
    public void getMultiAIStatus(LorvevelDeviceListener lorvevelDeviceListener) {

    }

    @Override
    public void setMultiAIStatus(int aiIndex, LorvevelDeviceListener lorvevelDeviceListener) {

    }

    @Override
    public final void setDeviceName(String setDeviceName, final LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_DEVICE_NAME, setDeviceName);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Earbud products without a known partner are cancelled before any command. Other cases send
     * the name, relaying it to the partner when one exists, and OnRespSuccess reports the result.
     */
    public final void doSetDeviceName(final FlowObj flowObj) {
        gLogger.d(TAG, "function = setDeviceName-begin");
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.e(TAG, "error = setDeviceName: Partner is not found.");
        } else {
            String setDeviceName = (String) flowObj.getParameter().get(KEY_DEVICE_NAME);
            mLorvevelMmiMgr.setClassicDeviceName(setDeviceName, mIsPartnerExisting);
        }

        gLogger.d(TAG, "function = setDeviceName-end");
    }

    @Override
    public void getFindMyBuds(final LorvevelDeviceListener lorvevelDeviceListener) {

    }

    /**
     * Answers from the cached find-me values without contacting the device; before any find-me
     * success both values report 0.
     */
    public final void doGetFindMyBuds(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsMsg resultObj = null;
        LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
        info.setTargetDeviceChannel(mFindMeChannel);
        info.setBehavior(mFindMeState);

        resultObj = new LorvevelMyBudsMsg(info);
        resultObj.setMsgContent(info);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

        gLogger.d(TAG, "function = doGetFindMyBuds-end");

    }

    @Override
    public void setFindMyBuds(int channel, int behavior, final LorvevelDeviceListener lorvevelDeviceListener) {

    }

    /**
     * Converts the SDK's channel and behavior codes into findMe arguments. Channel: 0 and 3 send
     * 2, 1 sends 1, 2 sends 0, and any other value keeps the initial 0. Behavior: 1 gives isOn 0
     * and isBlink 1, 2 gives 1 and 0, 3 gives 1 and 1, and anything else 0 and 0. Example: channel
     * 1 with behavior 3 calls findMe(1, 1, 1).
     */
    public final void doSetFindMyBuds(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");
        int set_findme_channel = (int) flowObj.getParameter().get(KEY_DEVICE_CHANNEL);
        int set_findme_state = (int) flowObj.getParameter().get(KEY_BEHAVIOR);

        byte channel = 0;
        switch (set_findme_channel) {
            case 0:
                channel = 2;
                break;
            case 1:
                channel = 1;
                break;
            case 2:
                channel = 0;
                break;
            case 3:
                channel = 2;
                break;
        }

        byte isOn;
        byte isBlink;
        switch (set_findme_state) {
            case 1:
                isOn = 0;
                isBlink = 1;
                break;
            case 2:
                isOn = 1;
                isBlink = 0;
                break;
            case 3:
                isOn = 1;
                isBlink = 1;
                break;
            default:
                isOn = 0;
                isBlink = 0;
        }

        mLorvevelMmiMgr.findMe(isOn, isBlink, channel);
        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    /**
     * Clears the settings KeyActionInfo holds before getKeyMap, so no settings from an earlier
     * request remain when notifyGetKeyMap reads them.
     */
    public final void doGetGestureStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");
        KeyActionInfo.clearGotGestureSetting();
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.getKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    /**
     * Ends a flow without sending anything to the device. It posts STATUS_CANCEL with "CANCEL: "
     * and the reason under the flow's message ID, and updateResult then runs the next flow.
     */
    final void updateCancelResult(final FlowObj flowObj, String errorMsg) {
        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(flowObj.getMsgID());
        resultObj.setMsgContent("CANCEL: " + errorMsg);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, resultObj);
    }

    /**
     * Same as updateCancelResult but with STATUS_FAIL and a "FAIL: " prefix; the reply handlers
     * use it for bad statuses and bad data.
     */
    final void updateFailResult(final FlowObj flowObj, String errorMsg) {
        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(flowObj.getMsgID());
        resultObj.setMsgContent("FAIL: " + errorMsg);
        updateResult(LorvevelStatusCode.STATUS_FAIL, resultObj);
    }

    /**
     * Builds the full key map to write: the caller's settings first, then every known setting
     * whose ID the caller did not give, so gestures left out keep their current action. Example:
     * known (0,a) and (1,b) with request (1,c) gives (1,c),(0,a). With no known settings, only the
     * caller's list is written. notifyReloadNv finishes the flow.
     */
    public final void doSetGestureStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        // Unchecked cast; the parameter must be the List<LorvevelGestureSettings> put by
        // setGestureStatus.
        List<LorvevelGestureSettings> list = (List<LorvevelGestureSettings>) flowObj.getParameter().get(KEY_GESTURE_LIST);
        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(list)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(list));

        // Without a partner, a request containing any gesture ID of the rejected parity is
        // cancelled before anything is sent.
        if (!mIsPartnerExisting && !IsSetGestureToExistChannel(KeyActionInfo.getToSetGestureSetting())) {
            gLogger.d(TAG, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
            updateCancelResult(flowObj, "SetGestureInfo to partner; but partner does not exist.");
            return;
        }

        for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
            boolean isExisted = false;
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getGestureId() == KeyActionInfo.getGotGestureSetting().get(i).getGestureId()) {
                    isExisted = true;
                    break;
                }
            }

            if (!isExisted) {
                KeyActionInfo.addToSetGestureSetting(KeyActionInfo.getGotGestureSetting().get(i));
            }
        }

        gLogger.d(TAG, "state = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Builds log text only. Null or empty gives "null"; otherwise pairs such as
     * "<GestureID,ActionID> <1,3> <2,5> ", with a trailing space.
     */
    private String getGestureInfoListString(List<LorvevelGestureInfo> list) {
        if (list == null || list.size() == 0) {
            return "null";
        }

        String result = "<GestureID,ActionID> ";

        for (LorvevelGestureInfo info : list) {
            result += "<" + info.getGestureId() + "," + info.getActionId() + "> ";
        }
        return result;
    }

    /**
     * Returns false as soon as one ID has the rejected parity: with the agent on the right any odd
     * ID fails, with it on the left any even ID fails. Example: agent on the left with IDs 1 and 3
     * passes, and adding 2 fails. An empty list passes.
     */
    private boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> list) {
        if (mIsAgentRight) {
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i).getGestureId() % 2) == 1) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i).getGestureId() % 2) == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 255 clears the list to set before setKeyMap. 254 and 253 keep the known settings whose
     * parity differs from the target and drop the rest: 254 drops even IDs and 253 drops odd ones.
     * Example: known IDs 0 to 3 with 254 writes only 1 and 3. Without a partner, 253 with the
     * agent on the right or 254 with it on the left is cancelled. Other IDs are filtered like 253.
     */
    public final void doResetGestureStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");
        int gestureId = (int) flowObj.getParameter().get(KEY_RESET_GESTURE);

        if (gestureId == 255) {
            KeyActionInfo.clearToSetGestureSetting();
        } else {
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);

            if ((!mIsPartnerExisting && mIsAgentRight && gestureId == 253) ||
                    (!mIsPartnerExisting && !mIsAgentRight && gestureId == 254)) {
                gLogger.d(TAG, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            }

            boolean isAgentLeft = gestureId == 254 ? true : false;
            gLogger.d(TAG, "variable = Reset gesture ID: " + gestureId);
            gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

            List<LorvevelGestureInfo> list = new ArrayList<>();
            for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                if ((KeyActionInfo.getGotGestureSetting().get(i).getGestureId() % 2) != (isAgentLeft ? 0 : 1)) {
                    list.add(KeyActionInfo.getGotGestureSetting().get(i));
                }
            }

            KeyActionInfo.setToSetGestureSetting(list);
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    /**
     * Cancels at once without a partner; otherwise it asks both sides, and notifyGetVaIndex
     * compares the two replies.
     */
    public final void doGetMultiAiStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");

        if (!mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetMultiAiStatus: Partner is not found.");
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
            return;
        }

        mLorvevelMmiMgr.getVaIndex(true, true);
        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    /**
     * The index is stored before the partner check, so it is kept even when the flow is cancelled.
     * The byte cast keeps the low eight bits, so 258 becomes 2.
     */
    public final void doSetMultiAiStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");
        mSetAiIndex = (int) flowObj.getParameter().get(KEY_MULTI_AI);
        gLogger.d(TAG, "variable = doSetMultiAiStatus: Ai index: " + mSetAiIndex);

        if (!mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doSetMultiAiStatus: Partner is not found.");
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }

        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, true);
        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    @Override
    public final void getRunningOTAInfo(final LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Reports the SDK's stored FOTA status directly, with no device command, after the same
     * earbud-without-partner check as doSetDeviceName.
     */
    public final void doGetRunningOTAInfo(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetRunningOTAInfo: Partner is not found.");
            gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
            return;
        }

        LorvevelOTAInfoMsg resultObj = null;
        LorvevelOTAInfo info = new LorvevelOTAInfo();
        info.setFotaStatus(mLorvevelSDK.gFotaStatus);
        resultObj = new LorvevelOTAInfoMsg(info);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    /**
     * Not supported here: it only logs an error, queues no flow and never calls the listener.
     */
    @Override
    public final void setPureAncGain(double gain, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAncSetting(final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = getAncSetting-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = getAncSetting-end");
    }

    /**
     * Order matters: the status reply stores the filter and ANC gain that notifyGetPassThruGain
     * needs when it finishes the flow.
     */
    public final void doGetAncSettings(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAncSettings-begin");
        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();
        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    /**
     * Stores the UI filter ordinal, gain, save flag and ANC mode as flow parameters.
     * doSetAncSettings unboxes them with matching casts, so getFilter and getAncMode must yield
     * int values and getGain a double.
     */
    @Override
    public final void setAncSetting(final LorvevelAncSettings lorvevelAncSettings, boolean saveOrNot, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = setAncSetting-begin");
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(ANC_PASSTHRU_FILTER, lorvevelAncSettings.getFilter());
        parameter.put(ANC_PASSTHRU_GAIN, lorvevelAncSettings.getGain());
        parameter.put(ANC_SAVE_OR_NOT, saveOrNot);
        parameter.put(ANC_FILTER_MODE, lorvevelAncSettings.getAncMode());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = setAncSetting-end");
    }

    /**
     * Converts the UI filter to a chip index, updating the shared settings, then sends commands in
     * a fixed order: optional NV read, filter on, gain, optional NV write. Example: PassThrough2
     * with gain 0.5 turns on index 10 with mode 0x04 and sets gain 50.
     */
    public final void doSetAncSettings(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");
        int ancFilter = (int) flowObj.getParameter().get(ANC_PASSTHRU_FILTER);
        double ancGain = (double) flowObj.getParameter().get(ANC_PASSTHRU_GAIN);
        boolean isSave = (boolean) flowObj.getParameter().get(ANC_SAVE_OR_NOT);
        int ancMode = (int) flowObj.getParameter().get(ANC_FILTER_MODE);
        // The save flag is stored first because the reply handlers read it to decide which reply
        // finishes the flow.
        mSdkAncSettings.setSaveOrNot(isSave);
        mSdkAncSettings.setAncMode(ancMode);

        int queryLorvevelFilter = queryLorvevelFilterAndSetSetting(ancFilter, ancGain);

        // Chip index 0 covers both the OFF filter and any UI ordinal without a mapping. Both turn
        // ANC off and zero the gain, skipping any NV read or write.
        if (queryLorvevelFilter == AB1562_ANC_INDEX.ANC_OFF) {
            mLorvevelMmiMgr.turnAncOff();
            mLorvevelMmiMgr.setAncPassThruGain((short) 0);
            return;
        }

        // The NV contents are read before they are changed; notifyReadAncNv keeps them on the
        // shared settings.
        if (isSave) {
            mLorvevelMmiMgr.getAncData();
        }

        if (queryLorvevelFilter == AB1562_ANC_INDEX.PASSTHRU_FILTER_1 ||
                queryLorvevelFilter == AB1562_ANC_INDEX.PASSTHRU_FILTER_2 ||
                queryLorvevelFilter == AB1562_ANC_INDEX.PASSTHRU_FILTER_3) {

            // Pass-through filters always send mode 0x04, while ANC filters send the caller's ANC
            // mode.
            mLorvevelMmiMgr.turnAncOn((byte) queryLorvevelFilter, (byte) 0x04);

        } else {
            mLorvevelMmiMgr.turnAncOn((byte) queryLorvevelFilter, (byte) ancMode); //lorvevelAncIndex, anc mode
        }

        // The gain goes out in hundredths, and the cast to short truncates toward zero.
        mLorvevelMmiMgr.setAncPassThruGain((short) (ancGain * 100));

        if (isSave) {
            saveAncSettingToNv();
        }

        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    /**
     * Writes the 12-byte block from generateWriteBackAncData, also to the partner when one is
     * known. The success stage MmiStage_WriteNV then finishes a saving set.
     */
    final void saveAncSettingToNv() {
        gLogger.d(TAG, "function = saveAncSettingToNv");
        byte[] ancNv = generateWriteBackAncData();
        boolean isWriteBackToPartner = mIsPartnerExisting;
        mLorvevelMmiMgr.saveAncData(ancNv, isWriteBackToPartner);
    }

    /**
     * notifyLeakageDetectionStatus handles the reply and posts the sealing result.
     */
    public final void doGetSealingStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    /**
     * gestureControlId is either a gesture ID or one of the selectors 255, 254 and 253 that
     * notifyGetKeyMap interprets.
     */
    @Override
    public final void getGestureStatus(int gestureControlId, final LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_GESTURE, gestureControlId);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The list is stored by reference, and doSetGestureStatus reads it only when the flow runs, so
     * changes the caller makes before then are picked up.
     */
    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureList, final LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_GESTURE_LIST, gestureList);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public void getDynamicLRGestureStatus(int gestureId, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setDynamicLRGestureStatus(List<LorvevelGestureSettings> gestureList, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    /**
     * Uses the same selectors as doResetGestureStatus: 255 for every gesture, 254 and 253 for one
     * parity of gesture IDs.
     */
    @Override
    public final void resetGestureStatus(int gestureControlId, final LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_RESET_GESTURE, gestureControlId);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getSealingStatus(final LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getSealingStatusWithMusic(String musicPath, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void getBatteryInfo(final LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getSmartSwitchStatus(final LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setSmartSwitchStatus(int state, final LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(SMART_SWITCH_STATUS, state);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Touch status is not supported here: the getter and setter only log an error and never call
     * the listener.
     */
    @Override
    public final void getTouchStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void setTouchStatus(int status, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    public void doGetTouchStatus(final FlowObj flowObj) {

    }

    public void doSetTouchStatus(final FlowObj flowObj) {

    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Queues two flows: a listener-less share-mode get followed by the set, which alone reports to
     * the caller's listener.
     */
    @Override
    public final void setShareMode(byte state, LorvevelDeviceListener lorvevelDeviceListener) {
        // When flows run in the order added, this get's reply refreshes mShareModeState through
        // notifyShareModeState before doSetShareMode compares the request with it.
        FlowObj getFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, null);
        mLorvevelSDK.addFlow(getFlowObj);

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(SHARE_MODE_ONOFF, state);
        FlowObj setFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(setFlowObj);
    }

    /**
     * Sidetone, game chat mix, game mic volume and dynamic L/R requests only log an error; no flow
     * is queued and the listener is never called.
     */
    @Override
    public final void getSidetoneState(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setGameChatMixRatio(int ratio, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setGameMicVolume(int volume, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void getDynamicLRStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setDynamicLRStatus(int status, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getPairingModeState(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setPairingModeState(int mode, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(PAIRING_MODE_ONOFF, mode);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getLinkHistory(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_LINK_HISTORY, LorvevelMessageID.LINK_HISTORY, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The address and action are forwarded to setDeviceLink unchanged, except that the action is
     * narrowed to a byte; notifyLinkDeviceStatus reports the change.
     */
    @Override
    public final void setDeviceLink(byte[] address, int action, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(DEVICE_OPERATION_ADDRESS, address);
        parameter.put(DEVICE_OPERATION_ACTION, action);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_LINK, LorvevelMessageID.LINK_DEVICE_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetShareModeState(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetShareModeState-begin");
        mLorvevelMmiMgr.getShareModeState();
        gLogger.d(TAG, "function = doGetShareModeState-end");
    }

    @Override
    public final void getAdvancedPassthroughStatus(final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void setAdvancedPassthroughStatus(int status, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    /**
     * A mode equal to the cached state cancels, with the current state as content. Otherwise it
     * enables when mode is 2, or when mode is 0 while the cached state is 2, and disables in every
     * other case. Examples: cached 1 with mode 2 enables, cached 2 with mode 0 enables, cached 1
     * with mode 0 disables.
     */
    public final void doSetShareMode(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetShareMode-begin");
        // The parameter is cast with (byte), so setShareMode's byte argument must stay a Byte when
        // boxed.
        byte mode = (byte) flowObj.getParameter().get(SHARE_MODE_ONOFF);

        if (mode == mShareModeState) {
            LorvevelShareModeInfo info = new LorvevelShareModeInfo(mShareModeState);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            baseMsg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_CANCEL, baseMsg);
            return;
        }

        boolean isEnable;
        if (mode == 2 || (mode == 0 && mShareModeState == 2)) {
            isEnable = true;
        } else {
            isEnable = false;
        }
        mLorvevelMmiMgr.setShareMode(isEnable);
        gLogger.d(TAG, "function = doSetShareMode-end");
    }

    public final void doGetPairingModeState(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetPairingModeState-begin");
        mLorvevelMmiMgr.getPairingModeState();
        gLogger.d(TAG, "function = doGetPairingModeState-end");
    }

    /**
     * Cancels when the request equals the cached state, wrapping that state in a
     * LorvevelShareModeInfo. Otherwise 0 disables and any other value enables, and
     * notifyPairingModeState posts the new state.
     */
    public final void doSetPairingMode(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetPairingMode-begin");
        int mode = (int) flowObj.getParameter().get(PAIRING_MODE_ONOFF);

        if (mode == mPairingModeState) {
            LorvevelShareModeInfo info = new LorvevelShareModeInfo(mPairingModeState);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            baseMsg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_CANCEL, baseMsg);
            return;
        } else {
            boolean isEnable = (mode == 0) ? false : true;
            mLorvevelMmiMgr.setPairingModeState(isEnable);
        }
        gLogger.d(TAG, "function = doSetPairingMode-end");
    }

    public final void doGetLinkHistory(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetLinkHistory-begin");
        mLorvevelMmiMgr.getLinkHistory();
        gLogger.d(TAG, "function = doGetLinkHistory-end");
    }

    public final void doSetDeviceLink(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetDeviceLink-begin");
        byte[] address = (byte[]) flowObj.getParameter().get(DEVICE_OPERATION_ADDRESS);
        int action = (int) flowObj.getParameter().get(DEVICE_OPERATION_ACTION);
        mLorvevelMmiMgr.setDeviceLink((byte) action, address);

        gLogger.d(TAG, "function = doSetDeviceLink-end");
    }

    /**
     * The command bytes and response type are stored as given. doSendCustomCommand casts the type
     * back with (byte), so getRespType must box as a Byte.
     */
    @Override
    public final void sendCustomCommand(LorvevelCmdSettings cmd, final LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(SEND_CUSTOM_CMD, cmd.getCommand());
        parameter.put(RESP_CUSTOM_TYPE, cmd.getRespType());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getAutoPlayPauseStatus(final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean enableOrNot, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_AUTO_PAUSE_ONOFF, enableOrNot);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void getAutoPowerOffStatus(final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void setAutoPowerOffStatus(int status, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "error = Not support");
    }

    /**
     * notifyIrOnOff answers both the get and the set auto-pause flow.
     */
    public final void doGetAutoPlayPauseStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");
        mLorvevelMmiMgr.getAutoPlayPauseStatus();
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    public final void doSetAutoPlayPauseStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");
        boolean isOn = (boolean) flowObj.getParameter().get(KEY_AUTO_PAUSE_ONOFF);
        mLorvevelMmiMgr.setAutoPlayPauseStatus(isOn);
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }

    public final void doGetSmartSwitchStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    /**
     * Mode 1 sends setGameModeState(false) and 2 sends true; any other value sends nothing. The
     * replies arrive through OnGameModeStateChanged or notifyGameModeState.
     */
    public final void doSetSmartSwitchStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
        int mode = (int) flowObj.getParameter().get(SMART_SWITCH_STATUS);
        if (mode == 1) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (mode == 2) {
            mLorvevelMmiMgr.setGameModeState(true);
        }

        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    /**
     * notifyCustomResp posts whatever bytes the device answers with.
     */
    public final void doSendCustomCommand(final FlowObj flowObj) {
        byte[] command = (byte[]) flowObj.getParameter().get(SEND_CUSTOM_CMD);
        byte respType = (byte) flowObj.getParameter().get(RESP_CUSTOM_TYPE);
        mLorvevelMmiMgr.sendCustomCommand(command, respType);
    }

    @Override
    public final LorvevelMmiMgr getLorvevelMmiMgr() {
        return mLorvevelMmiMgr;
    }

    public final LorvevelAncMgr getLorvevelAncMgr() {
        return mLorvevelAncMgr;
    }

    /**
     * Maps the chip filter in mSdkAncSettings to its UI ordinal, for example 9 to PassThrough1 and
     * 0 to OFF. Any chip value not listed returns 0, the initial result.
     */
    private int queryCustomFilter() {
        int result = 0;

        int ancMode = mSdkAncSettings.getAncPassthruFilter();

        switch (ancMode) {
            case AB1562_ANC_INDEX.ANC_FILTER_1:
                result = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_2:
                result = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_3:
                result = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB1562_ANC_INDEX.ANC_FILTER_4:
                result = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_1:
                result = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_2:
                result = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB1562_ANC_INDEX.PASSTHRU_FILTER_3:
                result = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;

            case AB1562_ANC_INDEX.ANC_OFF:
                result = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Inverse of queryCustomFilter that also records the request. For ANC filters the given gain
     * replaces only the ANC gain, for pass-through filters only the pass-through gain, and the
     * other gain keeps its stored value. The UI filter and gain are stored as given. OFF and
     * unmapped ordinals return 0 and change neither gain. An ordinal outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    private int queryLorvevelFilterAndSetSetting(int uiFilter, double uiGain) {
        int result = 0;

        double ancGain = mSdkAncSettings.getAncGain();
        double passthruGain = mSdkAncSettings.getPassthruGain();

        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[uiFilter]) {
            case ANC1:
                result = AB1562_ANC_INDEX.ANC_FILTER_1;
                ancGain = uiGain;
                break;
            case ANC2:
                result = AB1562_ANC_INDEX.ANC_FILTER_2;
                ancGain = uiGain;
                break;
            case ANC3:
                result = AB1562_ANC_INDEX.ANC_FILTER_3;
                ancGain = uiGain;
                break;
            case ANC4:
                result = AB1562_ANC_INDEX.ANC_FILTER_4;
                ancGain = uiGain;
                break;
            case PassThrough1:
                result = AB1562_ANC_INDEX.PASSTHRU_FILTER_1;
                passthruGain = uiGain;
                break;
            case PassThrough2:
                result = AB1562_ANC_INDEX.PASSTHRU_FILTER_2;
                passthruGain = uiGain;
                break;
            case PassThrough3:
                result = AB1562_ANC_INDEX.PASSTHRU_FILTER_3;
                passthruGain = uiGain;
                break;
            default:
                break;
        }

        // Both gains are written back even when unchanged, and the chip filter replaces the one
        // from the last status reply.
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passthruGain);
        mSdkAncSettings.setAncPassthruFilter(result);

        mSdkAncSettings.setGain(uiGain);
        mSdkAncSettings.setFilter(uiFilter);

        return result;
    }

    /**
     * Lays out the 12-byte ANC NV block from the shared settings. Byte 0 is 1 when any filter is
     * active, byte 1 is the chip filter, and bytes 2 and 3 stay zero. Bytes 4-5 and 6-7 hold the
     * ANC and pass-through gains in hundredths, and bytes 8-11 the ANC mode, in Converter's byte
     * order. Example: filter 9 with pass-through gain 0.5 gives byte 0 = 1, byte 1 = 9 and the
     * short 50 in bytes 6-7.
     */
    private byte[] generateWriteBackAncData() {
        byte[] result = new byte[12];

        int ancPassthruFilter = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passthruGain = mSdkAncSettings.getPassthruGain();
        int ancMode = mSdkAncSettings.getAncMode();

        result[0] = (ancPassthruFilter != 0) ? (byte) 0x01 : (byte) 0x00;
        result[1] = (byte) ancPassthruFilter;

        byte[] ancGainBytes = Converter.shortToBytes((short) (ancGain * 100));
        result[4] = ancGainBytes[0];
        result[5] = ancGainBytes[1];

        byte[] passthruGainBytes = Converter.shortToBytes((short) (passthruGain * 100));
        result[6] = passthruGainBytes[0];
        result[7] = passthruGainBytes[1];

        byte[] ancModeBytes = Converter.intToByteArray(ancMode);
        result[8] = ancModeBytes[0];
        result[9] = ancModeBytes[1];
        result[10] = ancModeBytes[2];
        result[11] = ancModeBytes[3];

        return result;
    }

    /**
     * Dispatches a flow to its do* method and returns false for any flow enum without a case here,
     * such as SYNC_CRC_WITH_DEVICE. Most do* methods only send commands and leave the result to
     * the reply handlers; a few post at once from cached state.
     */
    @Override
    protected final boolean execFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = execFlow");
        // The whole FlowObj, parameters included, is serialized to JSON for the debug log.
        final String REQ = new Gson().toJson(flowObj);
        gLogger.d(TAG, "variable = " + REQ);

        boolean isSupportFlow = true;

        switch (flowObj.getFlowEnum()) {
            case GET_BATTERY_INFO:
                doGetBatteryInfo(flowObj);
                break;
            case GET_ANC_SETTINGS:
                doGetAncSettings(flowObj);
                break;
            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus(flowObj);
                break;
            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(flowObj);
                break;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(flowObj);
                break;
            case GET_DEVICE_INFO:
                doGetDeviceInfo(flowObj);
                break;
            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(flowObj);
                break;
            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(flowObj);
                break;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(flowObj);
                break;
            case GET_SEALING_STATUS:
                doGetSealingStatus(flowObj);
                break;
            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(flowObj);
                break;
            case GET_SHARE_MODE_STATE:
                doGetShareModeState(flowObj);
                break;
            case GET_PAIRING_MODE_STATE:
                doGetPairingModeState(flowObj);
                break;
            case GET_LINK_HISTORY:
                doGetLinkHistory(flowObj);
                break;
            case GET_ENVIRONMENT_DETECTION_INFO:
                doGetEnvironmentDetectionInfo(flowObj);
                break;
            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus(flowObj);
                break;

            case SET_ANC_SETTINGS:
                doSetAncSettings(flowObj);
                break;
            case SET_DEVICE_NAME:
                doSetDeviceName(flowObj);
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                break;
            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(flowObj);
                break;
            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(flowObj);
                break;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(flowObj);
                break;
            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(flowObj);
                break;
            case SET_SHARE_MODE:
                doSetShareMode(flowObj);
                break;
            case SET_PAIRING_MODE_STATE:
                doSetPairingMode(flowObj);
                break;
            case SET_DEVICE_LINK:
                doSetDeviceLink(flowObj);
                break;
            case SET_ENVIRONMENT_DETECTION_STATUS:
                doSetEnvironmentDetectionStatus(flowObj);
                break;

            case RESET_GESTURE_STATUS:
                doResetGestureStatus(flowObj);
                break;

            case SEND_CUSTOM_CMD:
                doSendCustomCommand(flowObj);
                break;

            case GET_TOUCH_STATUS:
                doGetTouchStatus(flowObj);
                break;

            case SET_TOUCH_STATUS:
                doSetTouchStatus(flowObj);
                break;

            // Returning false tells the caller of execFlow that this flow is not handled here.
            default:
                isSupportFlow = false;
                break;

        }

        return isSupportFlow;
    }

    /**
     * Copies each gesture and action pair into the public settings type, keeping the list order.
     */
    private List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> infos) {
        List<LorvevelGestureSettings> result = new ArrayList<>();

        for (int i = 0; i < infos.size(); i++) {
            LorvevelGestureSettings setting = new LorvevelGestureSettings(infos.get(i).getGestureId(), infos.get(i).getActionId());
            result.add(setting);
        }

        return result;
    }

    /**
     * Reverse copy used by doSetGestureStatus, also keeping the list order.
     */
    private List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> settings) {
        List<LorvevelGestureInfo> result = new ArrayList<>();

        for (int i = 0; i < settings.size(); i++) {
            LorvevelGestureInfo info = new LorvevelGestureInfo(settings.get(i).getGestureId(), settings.get(i).getActionId());
            result.add(info);
        }

        return result;
    }

    /**
     * Maps status codes 1 to 4 to user-facing hints; any other code gives "unknown error".
     */
    private String getEDErrorMsg(byte status) {
        String result = "";

        switch (status) {
            case 1:
                result = "Please turn on ANC.";
                break;
            case 2:
                result = "Please check partner status.";
                break;
            case 3:
                result = "Please check feature enable status.";
                break;
            case 4:
                result = "Please turn off PassThrough.";
                break;

            default:
                result = "unknown error";
        }

        return result;
    }

    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo compensationInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void stopAncUserTrigger(final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings ancUserTriggerSettings, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getEnvironmentDetectionInfo(final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The status request goes first so that notifyEnvironmentDetectionStatus can fail the flow
     * with a hint on a non-zero status, while notifyEnvironmentDetectionInfo posts the info on
     * success.
     */
    public final void doGetEnvironmentDetectionInfo(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");

        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        mLorvevelAncMgr.getEnvironmentDetectionInfo1562();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");
    }

    @Override
    public final void getEnvironmentDetectionStatus(final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");

        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int enableOrNot, final LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(KEY_ENVIRONMENT_DETECTION_STATUS, enableOrNot);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * 0 disables and 1 enables; any other value sends nothing to the device.
     */
    public final void doSetEnvironmentDetectionStatus(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");
        int enableOrNot = (int) flowObj.getParameter().get(KEY_ENVIRONMENT_DETECTION_STATUS);
        if (enableOrNot == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (enableOrNot == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        }

        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");
    }

    /**
     * Wind detection, adaptive EQ, full adaptive ANC, LE Audio broadcast, NV key and DSP requests
     * below are not supported here: each only logs an error and never calls its listener.
     */
    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo fullAdaptiveAncInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int type, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void scanLeAudioBroadcastSource(int scanMode, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource broadcastSource, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup leAudioSubGroup, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void playLeAudioBisSubGroup(int bisIndex, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void stopLeAudioBis(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getLeAudioBisState(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getNvkeyInfo(boolean isLeftRole, short nvKeyId, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void suspendDsp(boolean isLeftRole, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void resumeDsp(boolean isLeftRole, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.e(TAG, "Not Support");
    }

    /**
     * Asks the agent and, when a partner is known, the partner as well. OnBattery posts on the
     * last expected reply, judged by mIsPartnerExisting, so a change of that flag between this
     * call and the replies changes which reply finishes the flow.
     */
    public final void doGetBatteryInfo(final FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());

        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }

    /**
     * Parameter keys shared between each public method that builds a FlowObj and the do* method or
     * reply handler that reads it back. A key must match on both sides, or the lookup returns null
     * and the unboxing cast throws NullPointerException.
     */
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    private final String KEY_MULTI_AI = "MULTIAI";
    private final String KEY_GESTURE = "GESTURE";
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";
    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";
    protected final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";
    protected final String PAIRING_MODE_ONOFF = "PAIRING_MODE_ONOFF";
    protected final String DEVICE_OPERATION_ADDRESS = "DEVICE_OPERATION_ADDRESS";
    protected final String DEVICE_OPERATION_ACTION = "DEVICE_OPERATION_ACTION";
    private final String KEY_ENVIRONMENT_DETECTION_STATUS = "KEY_ENVIRONMENT_DETECTION_STATUS";
}
