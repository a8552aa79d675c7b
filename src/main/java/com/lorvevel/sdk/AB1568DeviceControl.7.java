package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns MMI and ANC callbacks from the device libraries into results for the flow running in
 * mLorvevelSDK. Most callbacks do nothing when mRunningFlow is null, so a reply that arrives with no
 * flow running is dropped.
 */
public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {
    LorvevelSDK mLorvevelSDK;

    protected String TAG = "AB1568DeviceControl";

    /**
     * Written only by notifyPartnerIsExisting. It decides whether the agent's reply alone finishes
     * a request, or whether the partner's reply must also come in.
     */
    volatile boolean mIsPartnerExisting;
    /**
     * Holds the agent's VA index so that the partner's later reply can be compared with it.
     */
    volatile int mGetAiIndex;

    LorvevelDevice mLorvevelDevice;
    LorvevelDevice mLorvevelDevicePartner;

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelAncSettings mSdkAncSettings;

    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;

    @Override
    public final void notifyPartnerIsExisting(boolean isExisting) {
        gLogger.d(TAG, "function = " + "notifyPartnerIsExisting");
        mIsPartnerExisting = isExisting;
        // The same value is copied to the SDK-wide flag, so code outside this class sees the same
        // partner state.
        mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;

        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        // Only a GET_TWS_CONNECT_STATUS flow gets a result here. During any other flow, the flag
        // is updated without completing that flow.
        if(mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            lorvevelBaseMsg.setMsgContent(mIsPartnerExisting);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void notifyQueryVpLanguage(List<String> list) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }
    }

    @Override
    public final void notifyGetVpIndex(byte vpIndex) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }
    }

    @Override
    public final void notifySetVpIndex(boolean isSuccess) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
        }
    }

    @Override
    public final void notifyAncStatus(byte status, short gain) {
        gLogger.d(TAG, "notifyAncStatus");
        // In the ear canal compensation flow, only the filter is recorded and mSdkAncSettings is
        // left alone. This check runs before the null check, so with no flow running the else
        // branch is taken and returns.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(status));
        } else {
            gLogger.d(TAG, "function = " + "notifyAncStatus");
            if(mLorvevelSDK.mRunningFlow==null) {
                gLogger.d(TAG, "state = " + "mRunningFlow is null" );
                return;
            }

            // The gain arrives in hundredths, for example 150 becomes 1.5.
            mSdkAncSettings.setAncGain((double) gain / 100);
            mSdkAncSettings.setAncPassthruFilter(status);
        }
    }

    @Override
    public void notifyAncStatus(byte status, short gain, byte level) {
        gLogger.d(TAG, "notifyAncStatus, status = " + status + ", gain = " + gain + ", mode = " + level);
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(status));
        } else {
            if(mLorvevelSDK.mRunningFlow==null) {
                gLogger.d(TAG, "state = " + "mRunningFlow is null" );
                return;
            }

            mSdkAncSettings.setAncGain((double) gain / 100);
            mSdkAncSettings.setAncPassthruFilter(status);
            // This overload also stores level as the ANC mode. No result is sent here.
            mSdkAncSettings.setAncMode(level);
        }
    }

    @Override
    public final void notifyGameModeState(byte modeState) {

        gLogger.d(TAG, "function = " + "notifyGameModeState");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        // Shifts the device state up by one, so 0 becomes 1 and 1 becomes 2. These are the same
        // values that onGameModeStateChanged reports for false and true.
        lorvevelBaseMsg.setMsgContent(modeState + 1);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifyGetPassThruGain(short gain) {
        gLogger.d(TAG, "function = " + "notifyGetPassThruGain");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        // For example, 250 becomes 2.5. The filter is then taken from queryCustomFilter, and the
        // gain reported is the one stored for that filter, not the passthrough gain just set.
        mSdkAncSettings.setPassthruGain((double) gain / 100.00);

        int filter = queryCustomFilter();
        double dGain = mSdkAncSettings.queryGain(filter);

        mSdkAncSettings.setFilter(filter);
        mSdkAncSettings.setGain(dGain);

        LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
        ancSettings.add(mSdkAncSettings);
        LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
    }

    @Override
    public final void notifySetAncPassThruGain(short gain) {
        gLogger.d(TAG, "function = " + "notifySetAncPassThruGain");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        // A result is sent only when the settings are not marked to be saved. Otherwise this
        // callback leaves the flow open.
        if (!mSdkAncSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
            ancSettings.add(mSdkAncSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        }
    }

    @Override
    public void notifySetAncPassThruPureGainOnly(short gain) {
        gLogger.d(TAG, "function = " + "notifySetAncPassThruPureGainOnly");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        lorvevelBaseMsg.setMsgContent(gain);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifyReadAncNv(byte[] buffer) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        // Only stores the raw NV buffer. No result is sent.
        mSdkAncSettings.setAncData(buffer);
    }

    @Override
    public final void notifyIrOnOff(byte irOnOff) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        // 0xFF reports failure. Any other nonzero value reports on, and 0x00 reports off. This
        // runs with or without a running flow.
        if (irOnOff == (byte)0xFF) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        } else {
            lorvevelBaseMsg.setMsgContent( irOnOff != 0x00);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void notifyCustomResp(byte[] data) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        // Passes the device's raw bytes through unchanged, whether or not a flow is running.
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        lorvevelBaseMsg.setMsgContent(data);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifyGetVaIndex(byte caller, boolean exist, byte vaIndex) {

        gLogger.d(TAG, "function = " + "notifyGetVaIndex");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        // Agent reply: with no partner it finishes the flow, succeeding with the index or failing
        // if no setting exists. With a partner present, it only records the index and waits for
        // the partner.
        if(caller == AgentPartnerEnum.AGENT.getId()) {
            if(!exist) {
                gLogger.d(TAG, "error = " + "notifyGetVaIndex: Agent doesn't exist AI setting.");
                if (!mIsPartnerExisting) {
                    updateFailResult(mLorvevelSDK.mRunningFlow, "Agent doesn't exist AI setting.");
                    return;
                }
            }

            if (!mIsPartnerExisting) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelBaseMsg.setMsgContent((int)vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }

            // Stored even after a result has been sent. The partner's reply is compared against
            // this value.
            mGetAiIndex = vaIndex;
        } else if (caller == AgentPartnerEnum.PARTNER.getId()) {
            if (!exist) {
                gLogger.d(TAG, "error = " + "notifyGetVaIndex: Partner doesn't exist AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Partner doesn't exist AI setting.");
                return;
            }

            // Succeeds only if both earbuds hold the same index, for example agent 2 and partner
            // 2. A mismatch fails the flow.
            if (vaIndex == mGetAiIndex) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelBaseMsg.setMsgContent((int)vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else {
                gLogger.d(TAG, "error = " + "notifyGetVaIndex: Agent and Partner have the different AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Agent and Partner have the different AI setting.");
                return;
            }
        }
    }

    @Override
    public final void notifySetVaIndex(byte caller, boolean isSuccess) {

        gLogger.d(TAG, "function = " + "notifySetVaIndex");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }
    }

    @Override
    public final void onGameModeStateChanged(boolean enabled){

        gLogger.d(TAG, "function = " + "onGameModeStateChanged");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        // true maps to 2 and false to 1, matching notifyGameModeState.
        lorvevelBaseMsg.setMsgContent(enabled ? 2 : 1);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }


    @Override
    public final void notifyFwInfo(byte caller, String vid, String pid) {
        gLogger.d(TAG, "function = " + "notifyFwInfo" + ": role: "+ caller);

        // The Mid field is set from pid. With a partner present, no result is sent until the
        // partner's reply arrives. That reply sends both devices, agent first. Neither path checks
        // for a running flow.
        if(caller == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceVid(vid);
            mLorvevelDevice.setDevicePid(pid);
            mLorvevelDevice.setDeviceMid(pid);

            if (!mIsPartnerExisting) {
                LinkedList<LorvevelDevice> aironha_devices = new LinkedList<>();
                aironha_devices.add(mLorvevelDevice);
                LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(aironha_devices);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
            }
        } else {
            mLorvevelDevicePartner.setDeviceVid(vid);
            mLorvevelDevicePartner.setDevicePid(pid);
            mLorvevelDevicePartner.setDeviceMid(pid);

            LinkedList<LorvevelDevice> aironha_devices = new LinkedList<>();
            aironha_devices.add(mLorvevelDevice);
            aironha_devices.add(mLorvevelDevicePartner);
            LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(aironha_devices);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
        }
    }

    @Override
    public final void notifyFwVersion(byte caller, String fwVersion) {
        gLogger.d(TAG, "function = " + "notifyFwVersion" + ": role: "+ caller + "; version: " + fwVersion);
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        if(caller == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setFirmwareVer(fwVersion);
        } else {
            mLorvevelDevicePartner.setFirmwareVer(fwVersion);
        }
    }

    @Override
    public final void notifySdkVersion(String version) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SDK_INFO);
        lorvevelBaseMsg.setMsgContent(version);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifyDeviceName(byte caller, boolean exist, boolean bDefault, String deviceName) {

        gLogger.d(TAG, "function = " + "notifyDeviceName" + ": role: "+ caller + "; deviceName: " + deviceName + "; isDefault: " + bDefault);
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        // An empty name is stored only when bDefault is set. Otherwise the reply is ignored and
        // the current name is kept.
        if(deviceName.length() == 0 && !bDefault) {
            return;
        }

        if(caller == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceName(deviceName);
            return;
        }

        mLorvevelDevicePartner.setDeviceName(deviceName);
    }

    @Override
    public final void notifySetDeviceName(byte caller, boolean isSuccess) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
        }
    }

    @Override
    public final void notifyDeviceAddr(byte caller, boolean isSuccess, String addr) {

        gLogger.d(TAG, "function = " + "notifyDeviceAddr"  + ": role: "+ caller + "; deviceAddr:" + addr);
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
        }
    }

    @Override
    public final void notifySetShareModeStatus(byte status) {

        gLogger.d(TAG, "function = " + "notifySetShareModeStatus" + ": " + Converter.byte2HexStr(status));
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "error = " + "mRunningFlow is null" );
            return;
        }

        // Any nonzero status fails the flow, and the status is shown in hex in the message.
        if(status != 0x00) {
            updateFailResult(mLorvevelSDK.mRunningFlow, "Failed to set share mode: status= " + Converter.byte2HexStr(status));
            return;
        }

        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        lorvevelBaseMsg.setMsgContent(shareModeInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifyShareModeState(byte state) {

        gLogger.d(TAG, "function = " + "notifyShareModeState" + ": " + Converter.byte2HexStr(state));

        // The message is built before the flow check so both paths send the same content. A state
        // change that arrives with no flow running goes out through updateGlobalResult instead of
        // being dropped.
        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(state);
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        lorvevelBaseMsg.setMsgContent(shareModeInfo);

        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "error = " + "mRunningFlow is null" );
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            return;
        }

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifyGetKeyMap(byte caller, boolean isSuccess, List<LorvevelGestureInfo> gestureInfo) {
        gLogger.d(TAG, "function = " + "notifyGetKeyMap");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "error = " + "mRunningFlow is null" );
            return;
        }

        // Key map replies only answer a GET_GESTURE_STATUS flow.
        if(mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            boolean isNeedRespond = false;
            int requestMessage;

            // An agent reply answers only when no partner exists, while a partner reply always
            // answers. Any other caller leaves isNeedRespond false, so nothing is sent.
            if(caller == AgentPartnerEnum.AGENT.getId()) {
                isNeedRespond = !mIsPartnerExisting;
            } else if(caller == AgentPartnerEnum.PARTNER.getId()) {
                isNeedRespond = true;
            }

            if (isNeedRespond) {
                if (!isSuccess) {
                    String errorMsg = "GetGestureInfo has wrong status: " + isSuccess;
                    gLogger.d(TAG, "error = " + "notifyGetGestureInfo: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }
            }

            // The flow must carry an Integer "GESTURE" parameter, or unboxing throws. It is read
            // even when no answer is due. 0xFF asks for all gestures, 0xFE or 0xFD for one parity,
            // and any other value for a single gesture id.
            requestMessage = (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("GESTURE");          // Parameter for GetGestureInfo.

            List<LorvevelGestureInfo> list = new ArrayList<>();

            if(requestMessage == 0xFF) {
                if (isNeedRespond) {
                    gLogger.d(TAG, "state = "  + "GetGestureInfo: return all gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                    // Every answer is built from KeyActionInfo.getGotGestureSetting(), not from
                    // the gestureInfo argument.
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                }
            } else if(requestMessage == 0xFE || requestMessage == 0xFD) {
                if (isNeedRespond) {
                    // 0xFE selects even gesture ids, 0xFD odd ones.
                    boolean isLeft = !(requestMessage == 0xFE);
                    for(LorvevelGestureInfo g: KeyActionInfo.getGotGestureSetting()) {
                        // With 0xFD, isLeft is true and ids such as 1 and 3 are kept. With 0xFE,
                        // ids such as 0 and 2 are kept. Copies are made, so the stored settings
                        // are not handed out.
                        if (g.getGestureId() % 2 == (isLeft ? 1:0)) {
                            LorvevelGestureInfo gestureInfo1 = new LorvevelGestureInfo();
                            gestureInfo1.setGestureId(g.getGestureId());
                            gestureInfo1.setActionId(g.getActionId());
                            list.add(gestureInfo1);
                        }
                    }
                    // If no id has the requested parity, the flow fails rather than returning an
                    // empty list.
                    if(list.size() > 0) {
                        gLogger.d(TAG, "state = "  + "GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                        gLogger.d(TAG, "state = "  + "GetGestureInfo: returned gesture info: " + getGestureInfoListString(list));

                        LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(list));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                    } else {
                        gLogger.d(TAG, "error = " + "notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                        updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
                    }
                }
            } else {
                if (isNeedRespond) {
                    for(LorvevelGestureInfo g: KeyActionInfo.getGotGestureSetting()) {
                        // The first matching id answers and returns. If no id matches, the flow
                        // fails below.
                        if(g.getGestureId() == requestMessage) {
                            LorvevelGestureInfo gestureInfo1 = new LorvevelGestureInfo();
                            gestureInfo1.setGestureId(g.getGestureId());
                            gestureInfo1.setActionId(g.getActionId());
                            list.add(gestureInfo1);

                            gLogger.d(TAG, "state = "  + "GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                            gLogger.d(TAG, "state = "  + "GetGestureInfo: returned gesture info: " + getGestureInfoListString(list));

                            LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(list));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                            return;
                        }
                    }
                    gLogger.d(TAG, "error = " + "notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                    updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
                }
            }
        }
    }
}
