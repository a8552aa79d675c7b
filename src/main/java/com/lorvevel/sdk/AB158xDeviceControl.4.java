package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libmmi158x.stage.MmiStage;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {
    protected String TAG = "AB158xDeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    volatile boolean mIsAgentRight;
    volatile boolean mIsPartnerExisting;
    List<LorvevelGestureInfo> mGotDynamicLRGestureSetting;
    List<LorvevelGestureInfo> mToSetDynamicLRGestureSetting;

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;

    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;

    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("GESTURELIST", gestureSettings);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameters, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetGestureStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        List<LorvevelGestureSettings> gestureSettings = (List<LorvevelGestureSettings>) obj.getParameter().get("GESTURELIST");
        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(gestureSettings)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(gestureSettings));

        // The channel check runs on the request alone, before the merge below adds the device's
        // current entries.
        if (mIsPartnerExisting == false) {
            if (IsSetGestureToExistChannel(KeyActionInfo.getToSetGestureSetting()) == false) {
                gLogger.d(TAG, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(obj, "SetGestureInfo to partner; but partner does not exist.");
                return;
            }
        }

        for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
            boolean isNewGesture = true;
            for (int j = 0; j < gestureSettings.size(); j++) {
                // Entries from the request replace device entries with the same gesture ID. Device
                // entries whose ID is not in the request are kept, so the whole key map gets
                // written, not just the changed gestures. Example: got <1,a> <2,b> <3,c>, request
                // <2,x>, to set <2,x> <1,a> <3,c>.
                if (gestureSettings.get(j).getGestureId() == KeyActionInfo.getGotGestureSetting().get(i).getGestureId()) {
                    isNewGesture = false;
                    break;
                }
            }
            if (isNewGesture) {
                LorvevelGestureInfo gestureInfo = KeyActionInfo.getGotGestureSetting().get(i);
                KeyActionInfo.addToSetGestureSetting(gestureInfo);
            }
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    // Util
    final List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> gestureSettingsList) {
        // Keeps only gesture ID and action ID, in request order.
        List<LorvevelGestureInfo> mLorvevelGestureInfoCollection = new ArrayList();
        for (int i = 0; i < gestureSettingsList.size(); i++) {
            mLorvevelGestureInfoCollection.add(new LorvevelGestureInfo(gestureSettingsList.get(i).getGestureId(), gestureSettingsList.get(i).getActionId()));
        }
        return mLorvevelGestureInfoCollection;
    }

    final String getGestureInfoListString(List<LorvevelGestureInfo> aGestureInfoList) {
        // An empty list also logs as "null".
        if (aGestureInfoList == null || (aGestureInfoList.size() == 0)) {
            return "null";
        }
        String str = "<GestureID,ActionID> ";
        for (LorvevelGestureInfo mInfo : aGestureInfoList) {
            str += "<" + mInfo.getGestureId() + "," + mInfo.getActionId() + "> ";
        }
        return str;
    }

    // Util
    final boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> mLorvevelGestureInfoCollection) {
        if (mIsAgentRight) {
            for (int i = 0; i < mLorvevelGestureInfoCollection.size(); i++) {
                if (mLorvevelGestureInfoCollection.get(i).getGestureId() % 2 == 1) {
                    return false;
                }
            }
            return true;
        } else {
            for (int i = 0; i < mLorvevelGestureInfoCollection.size(); i++) {
                if (mLorvevelGestureInfoCollection.get(i).getGestureId() % 2 == 0) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public void getDynamicLRGestureStatus(int type, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_DYNAMIC_LR_GESTURE", type);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DYNAMIC_LR_GESTURE_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, params, listener);
        flowObj.setExecution(this::doGetDynamicLRGestureStatusFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetDynamicLRGestureStatusFlow(FlowObj obj) {
        gLogger.d(TAG, "doGetDynamicLRGestureStatusFlow-begin");
        // Both reads append to this shared list, so it is cleared once here and not in either
        // read. Otherwise entries from an earlier get would be repeated in the result.
        mGotDynamicLRGestureSetting.clear();
        // The L read is sent first. The R completion builds the reply from the list, so it expects
        // the L entries to be in it already.
        doGetDynamicLGestureStatusCmd(obj);
        doGetDynamicRGestureStatusCmd(obj);
        gLogger.d(TAG, "doGetDynamicLRGestureStatusFlow-end");
    }

    public final void doGetDynamicLGestureStatusCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage dnStage = new MmiStage(mLorvevelMmiMgr158x, context, "READ_NVKEY_RESP_NVID");

        dnStage.setRequestUInt16("nvkey_id", (short) 0xf2ef);// gesture key ID L
        dnStage.setRequestUInt16("length_of_read_bytes", (short) 1000);

        dnStage.onSendCompletion((status, doneStage) -> {
            try {
                byte[] key = doneStage.getResponseArray("payload");
                List<LorvevelGestureInfo> gestureList;
                // The parse settings are held by KeyActionUtility between calls. They are set
                // right before each parse because L and R use a different second argument.
                KeyActionUtility.setParam(false, false);
                // An empty payload is replaced by KeyActionUtility's default list rather than
                // treated as a failure.
                if (key.length == 0) {
                    gestureList = KeyActionUtility.genDefaultResult();
                } else {
                    gestureList = KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(key));
                }
                for (LorvevelGestureInfo gestureInfo : gestureList) {
                    mGotDynamicLRGestureSetting.add(gestureInfo);
                }
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });

        mLorvevelMmiMgr158x.sendCmd(dnStage);
    }

    public final void doGetDynamicRGestureStatusCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage dnStage = new MmiStage(mLorvevelMmiMgr158x, context, "READ_NVKEY_RESP_NVID");

        dnStage.setRequestUInt16("nvkey_id", (short) 0xf2d6);// gesture key ID R
        dnStage.setRequestUInt16("length_of_read_bytes", (short) 1000);

        dnStage.onSendCompletion((status, doneStage) -> {
            try {
                byte[] key = doneStage.getResponseArray("payload");
                List<LorvevelGestureInfo> gestureList;
                KeyActionUtility.setParam(false, true);
                if (key.length == 0) {
                    gestureList = KeyActionUtility.genDefaultResult();
                } else {
                    gestureList = KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(key));
                }
                for (LorvevelGestureInfo gestureInfo : gestureList) {
                    mGotDynamicLRGestureSetting.add(gestureInfo);
                }
                // The type is read from the flow the SDK is running now, not from obj. The two
                // must be the same flow for the filter to match the request.
                int mGotGestureType = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_DYNAMIC_LR_GESTURE");
                List<LorvevelGestureInfo> mToResponseData = new ArrayList();
                // Placeholder only; every success path below replaces it.
                LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(null);

                // 255 returns every entry. 254 returns even IDs (L) and 253 returns odd IDs (R).
                // Any other value is taken as one exact gesture ID.
                if (mGotGestureType == 255) {//all action
                    gLogger.d(TAG, "state = GetDynamicLRGestureInfo: return all gesture info: " + getGestureInfoListString(mGotDynamicLRGestureSetting));
                    gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(mGotDynamicLRGestureSetting));
                } else if ((mGotGestureType == 254) || (mGotGestureType == 253)) {
                    boolean IsTypeLGesture = mGotGestureType == 254 ? true : false;
                    for (LorvevelGestureInfo getGesture : mGotDynamicLRGestureSetting) {
                        if (getGesture.getGestureId() % 2 == (IsTypeLGesture ? 0 : 1)) {//if the request is for L, find all gestureId % 2 == 0 as L // if the request is for R, find all gestureId % 2 == 1 as R
                            LorvevelGestureInfo toResponse = new LorvevelGestureInfo();
                            toResponse.setGestureId(getGesture.getGestureId());
                            toResponse.setActionId(getGesture.getActionId());
                            mToResponseData.add(toResponse);
                        }
                    }
                    // A side with no entries is reported as a failure, not as an empty success.
                    if (!(mToResponseData.size() > 0)) {
                        gLogger.d(TAG, "error = " + "It can't get corresponding dynamic LR gesture action id.");
                        performFailResult(obj, "It can't get corresponding dynamic LR gesture action id.");
                        return;
                    }

                    gLogger.d(TAG, "state = " + "GetDynamicLRGestureInfo: total gesture info: " + getGestureInfoListString(mGotDynamicLRGestureSetting));
                    gLogger.d(TAG, "state = " + "GetDynamicLRGestureInfo: returned gesture info: " + getGestureInfoListString(mToResponseData));
                    gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(mToResponseData));
                } else {
                    boolean getMatchCondition = false;
                    for (LorvevelGestureInfo getGesture : mGotDynamicLRGestureSetting) {
                        if (getGesture.getGestureId() == mGotGestureType) {
                            LorvevelGestureInfo toResponse = new LorvevelGestureInfo();
                            toResponse.setGestureId(getGesture.getGestureId());
                            toResponse.setActionId(getGesture.getActionId());
                            mToResponseData.add(toResponse);
                            getMatchCondition = true;
                            gLogger.d(TAG, "state = " + "GetDynamicLRGestureInfo: total gesture info: " + getGestureInfoListString(mGotDynamicLRGestureSetting));
                            gLogger.d(TAG, "state = " + "GetDynamicLRGestureInfo: returned gesture info: " + getGestureInfoListString(mToResponseData));
                            gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(mToResponseData));
                            break;
                        }
                    }
                    // Only the first entry with the requested ID is returned.
                    if (!getMatchCondition) {
                        gLogger.d(TAG, "error = " + "It can't get corresponding gesture action id.");
                        performFailResult(obj, "It can't get corresponding gesture action id.");
                        return;
                    }
                }
                gestureMsg.setMessageId(LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS);
                // performUpdate returns false when the flow has no update handler set; the result
                // is then only logged.
                if (!obj.performUpdate(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg)) {
                    gLogger.i(TAG, "ResultUpdate is null, it is old architecture flow.");
                }
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });

        mLorvevelMmiMgr158x.sendCmd(dnStage);
    }

    @Override
    public void setDynamicLRGestureStatus(List<LorvevelGestureSettings> gestureSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_DYNAMIC_LR_GESTURE_LIST", gestureSettings);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DYNAMIC_LR_GESTURE_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, parameters, listener);
        flowObj.setExecution(this::doSetDynamicLRGestureStatusFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetDynamicLRGestureStatusFlow(FlowObj obj) {
        gLogger.d(TAG, "doSetDynamicLRGestureStatusFlow-begin");
        mToSetDynamicLRGestureSetting.clear();
        List<LorvevelGestureSettings> gestureSettings = (List<LorvevelGestureSettings>) obj.getParameter().get("KEY_DYNAMIC_LR_GESTURE_LIST");
        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(gestureSettings)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(mGotDynamicLRGestureSetting));
        mToSetDynamicLRGestureSetting = ConvertToGestureInfo(gestureSettings);

        // Both earbuds get written below, so the partner check uses the SDK's current state and
        // cancels before anything is sent.
        if (mLorvevelSDK.isPartnerExisting() == false) {
            gLogger.d(TAG, "error = SetDynamicLRGestureStatus to partner; but partner does not exist.");
            performCancelResult(obj, "SetDynamicLRGestureStatus to partner; but partner does not exist.");
            return;
        }

        // The merge is against the last list read from or written to the device. If no get or set
        // has run yet, that list is empty and only the request gets written.
        for (int i = 0; i < mGotDynamicLRGestureSetting.size(); i++) {
            boolean isNewGesture = true;
            for (int j = 0; j < gestureSettings.size(); j++) {
                if (gestureSettings.get(j).getGestureId() == mGotDynamicLRGestureSetting.get(i).getGestureId()) {
                    isNewGesture = false;
                    break;
                }
            }
            if (isNewGesture) {
                mToSetDynamicLRGestureSetting.add(mGotDynamicLRGestureSetting.get(i));
            }
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(mToSetDynamicLRGestureSetting));


        // Step 1: Update NV Key
        doSetDynamicLGestureStatusCmd(obj, AgentPartnerEnum.PARTNER);
        doSetDynamicLGestureStatusCmd(obj, AgentPartnerEnum.AGENT);
        doSetDynamicRGestureStatusCmd(obj, AgentPartnerEnum.PARTNER);
        doSetDynamicRGestureStatusCmd(obj, AgentPartnerEnum.AGENT);

        // Step 2: Inform remote to reload action; NV Key
        doReloadDynamicGestureStatusCmd(obj, (short) 0xf2ef, AgentPartnerEnum.PARTNER, false); // LEFT
        doReloadDynamicGestureStatusCmd(obj, (short) 0xf2ef, AgentPartnerEnum.AGENT, false); // LEFT
        doReloadDynamicGestureStatusCmd(obj, (short) 0xf2d6, AgentPartnerEnum.PARTNER, false); // RIGHT
        doReloadDynamicGestureStatusCmd(obj, (short) 0xf2d6, AgentPartnerEnum.AGENT, true); // RIGHT

        gLogger.d(TAG, "doSetDynamicLRGestureStatusFlow-end");
    }

    public final void doSetDynamicLGestureStatusCmd(FlowObj obj, AgentPartnerEnum agentPartner) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "UPDATE_NVKEY_RESP_NVID", agentPartner);

        stage.setRequestUInt16("nvkey_id", (short) 0xf2ef);// gesture key ID L

        KeyActionUtility.setParam(false, false);
        // genKeyStruct uses the setParam values from the line above, so the two calls must stay
        // together.
        stage.setRequestArray("payload", KeyActionUtility.genKeyStruct(mToSetDynamicLRGestureSetting));

        stage.onSendCompletion((status, doneStage) -> _lambda$doSetDynamicLGestureStatusCmd$2(obj, status, doneStage));

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    public final void doSetDynamicRGestureStatusCmd(FlowObj obj, AgentPartnerEnum agentPartner) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "UPDATE_NVKEY_RESP_NVID", agentPartner);

        stage.setRequestUInt16("nvkey_id", (short) 0xf2d6);// gesture key ID R

        KeyActionUtility.setParam(false, true);
        stage.setRequestArray("payload", KeyActionUtility.genKeyStruct(mToSetDynamicLRGestureSetting));

        stage.onSendCompletion((status, doneStage) -> _lambda$doSetDynamicRGestureStatusCmd$3(obj, status, doneStage));

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    public final void doReloadDynamicGestureStatusCmd(FlowObj obj, short commandNvKeyId, AgentPartnerEnum agentPartner, boolean isLastCmd) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "RELOAD_NVKEY", agentPartner);

        stage.setRequestUInt16("nvkey_id", commandNvKeyId);

        stage.onSendCompletion((status, doneStage) -> {
            // Only the final reload copies the written list into the read cache and reports
            // success. Earlier reloads do nothing on completion.
            if (isLastCmd) {
                try {
                    // Copying keeps later sets merging against what was actually written, without
                    // a new get.
                    mGotDynamicLRGestureSetting.clear();
                    for (int i = 0; i < mToSetDynamicLRGestureSetting.size(); i++) {
                        mGotDynamicLRGestureSetting.add(mToSetDynamicLRGestureSetting.get(i));
                    }
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(mToSetDynamicLRGestureSetting));
                    gestureMsg.setMessageId(LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS);
                    if (!obj.performUpdate(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg)) {
                        gLogger.i(TAG, "ResultUpdate is null, it is old architecture flow.");
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                    performFailResult(obj, e.getMessage());
                }
            }
        });

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetSealingStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        // Sealing needs both earbuds. A missing partner is checked first, so it is reported even
        // on a headset.
        if (!mIsPartnerExisting) {
            gLogger.d(TAG, "error = doGetSealingStatus: Please check both of earbuds exist.");
            updateCancelResult(obj, "Please check both of earbuds exist.");
            return;
        }
        if (mLorvevelSDK.getDeviceType() == DeviceType.HEADSET) {
            gLogger.d(TAG, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            updateCancelResult(obj, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            return;
        }
        // The result is not built here; this only starts leakage detection.
        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetBatteryInfo(FlowObj obj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        // The agent is always asked. The partner is asked only when the flow records that it
        // exists, so there are one or two battery replies.
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        if (obj.isPartnerExisting()) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetSmartSwitchStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    @Override
    public final void setSmartSwitchStatus(int data, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("SMART_SWITCH_STATUS", data);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameters, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetSmartSwitchStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
        int data = (Integer) obj.getParameter().get("SMART_SWITCH_STATUS");
        // 1 sends game mode off and 2 sends it on. Any other value sends no command.
        if (data == 1) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (data == 2) {
            mLorvevelMmiMgr.setGameModeState(true);
        }
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap();
        parameters.put("SEND_CUSTOM_CMD", cmdSettings.getCommand());
        parameters.put("RESP_CUSTOM_TYPE", cmdSettings.getRespType());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameters, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSendCustomCommand(FlowObj obj) {
        byte[] mSendCustomCmd = (byte[]) obj.getParameter().get("SEND_CUSTOM_CMD");
        // The stored response type must be a Byte, or this cast throws.
        byte mSendRespType = (Byte) obj.getParameter().get("RESP_CUSTOM_TYPE");
        mLorvevelMmiMgr.sendCustomCommand(mSendCustomCmd, mSendRespType);
    }
}
