package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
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
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns agent and partner notifications from the MMI and ANC managers into results for the flow
 * currently running in mLorvevelSDK. Most callbacks drop a notification when no flow is running;
 * notifyIrOnOff, notifyCustomResp and notifyFwInfo post a result regardless.
 */
public class AB158xDeviceControl extends SDKBaseControl implements
    LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568,
    LorvevelMmiListener158x, LorvevelAncListener {
  protected String TAG = AB158xDeviceControl.class.getSimpleName();
  LorvevelLogger gLogger = LorvevelLogger.getInstance();
  volatile boolean mIsPartnerExisting = false;
  volatile boolean mIsSetPartnerMultiAi = false;
  volatile int mSetAiIndex;
  volatile int mGetAiIndex;
  LorvevelAncSettings mSdkAncSettings = null;
  LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo = null;
  LorvevelSDK mLorvevelSDK;
  LorvevelDevice mLorvevelDevice = null; // agent
  LorvevelDevice mLorvevelDevicePartner = null; // partner
  LorvevelMmiMgr158x mLorvevelMmiMgr158x = null;  
  @Override
  public void notifyAncStatus(byte status, short gain, byte mode) {
    gLogger.d(TAG, "notifyAncStatus, status = " + status + ", gain = " + gain + ", mode = " + mode);
    // During the ear canal compensation flow, status selects a filter for
    // mEarCanalCompensationInfo. The ANC settings are left untouched. That field must be set
    // before this flow runs.
    if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS){
      mEarCanalCompensationInfo.setFilter(queryCustomFilter(status));
      return;
    }else if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }      
    // Gain arrives in hundredths, e.g. 150 becomes 1.5. This callback only fills the settings and
    // posts no result.
    mSdkAncSettings.setAncGain((double) ((double) gain / 100.0));
    mSdkAncSettings.setAncPassthruFilter(status);
    mSdkAncSettings.setAncMode(mode);
  }

  @Override
  public final void notifyGameModeState(byte state) {
    gLogger.d(TAG, "function = notifyGameModeState");

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }

    LorvevelBaseMsg msgBase = new LorvevelBaseMsg();

    msgBase.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
    // The device reports 0 or 1. Adding one maps it to 1 or 2, the same values
    // onGameModeStateChanged sends for false and true.
    msgBase.setMsgContent(state + 1);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgBase);
  }

  @Override
  public final void notifyGetPassThruGain(short gain) {
    gLogger.d(TAG, "function = notifyGetPassThruGain");

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    // Passthrough gain also arrives in hundredths. The filter and the gain stored for that filter
    // are copied in before the settings are reported.
    mSdkAncSettings.setPassthruGain((double) ((double) gain / 100.0));
    int filter = queryCustomFilter();
    double queryGain = mSdkAncSettings.queryGain(filter);
    mSdkAncSettings.setFilter(filter);
    mSdkAncSettings.setGain(queryGain);
    List<LorvevelAncSettings> settings = new LinkedList<LorvevelAncSettings>();
    settings.add(mSdkAncSettings);
    LorvevelAncStatusMsg ttaAncMsg = new LorvevelAncStatusMsg(settings);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, ttaAncMsg);
  }

  @Override
  public void notifySetAncPassThruPureGainOnly(short gain) {
    gLogger.d(TAG, "function = notifySetAncPassThruPureGainOnly");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    LorvevelBaseMsg ancGainMsg = new LorvevelBaseMsg();
    ancGainMsg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
    ancGainMsg.setMsgContent(gain);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancGainMsg);    
  }  
  
  @Override
  public final void notifySetAncPassThruGain(short result) {
    gLogger.d(TAG, "function = notifySetAncPassThruGain");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    
    // When the settings are marked to be saved, no result is posted from here.
    if (!mSdkAncSettings.getSaveOrNot()) {
      List<LorvevelAncSettings> settings = new LinkedList<LorvevelAncSettings>();
      settings.add(mSdkAncSettings);
      LorvevelAncStatusMsg ttaAncMsg = new LorvevelAncStatusMsg(settings);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, ttaAncMsg);
    }
  }

  @Override
  public final void notifyReadAncNv(byte[] buf) {
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }

    mSdkAncSettings.setAncData(buf);
  }

  @Override
  public final void notifyIrOnOff(byte irStatus) {
    LorvevelBaseMsg message = new LorvevelBaseMsg();
    message.setMessageId(LorvevelMessageID.AUTO_PAUSE);
    // 0xFF means the query failed. Any other nonzero value means the feature is on.
    if (irStatus == (byte) 0xFF) {
      updateResult(LorvevelStatusCode.STATUS_FAIL, message);
    } else {
      message.setMsgContent(irStatus != 0);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    }
  }
  
  @Override
  public final void notifyCustomResp(byte[] rsp) {
    LorvevelBaseMsg customMsg = new LorvevelBaseMsg();
    customMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
    // The raw response bytes are passed through unchanged.
    customMsg.setMsgContent(rsp);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, customMsg);
  }

  @Override
  public final void notifyGetVaIndex(byte role, boolean status, byte aiSetting) {
    gLogger.d(TAG, "function = notifyGetVaIndex");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    // The agent reply is stored in mGetAiIndex so the partner reply can be compared with it. With
    // a partner, an agent failure is not reported here; the partner reply decides the result.
    if (role == AgentPartnerEnum.AGENT.getId()) {
      if (!status) { // if get fail
        gLogger.d(TAG, "error = notifyGetVaIndex: Agent doesn't exist AI setting.");
        if (!mIsPartnerExisting) {
          updateFailResult(mLorvevelSDK.mRunningFlow, "Agent doesn't exist AI setting.");
          return;
        }
      }
      if (!mIsPartnerExisting) {
        LorvevelBaseMsg getAiMsg = new LorvevelBaseMsg();
        getAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
        getAiMsg.setMsgContent((int)aiSetting);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, getAiMsg);
      }
      mGetAiIndex = aiSetting;
    } else if (role == AgentPartnerEnum.PARTNER.getId()) {
      if (!status) { // if get fail
        gLogger.d(TAG, "error = notifyGetVaIndex: Partner doesn't exist AI setting.");
        updateFailResult(mLorvevelSDK.mRunningFlow, "Partner doesn't exist AI setting.");
        
      } else if (aiSetting == mGetAiIndex) {
        LorvevelBaseMsg getAiMsg = new LorvevelBaseMsg();
        getAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
        getAiMsg.setMsgContent((int)aiSetting);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, getAiMsg);
      } else {
        gLogger.d(TAG, "error = notifyGetVaIndex: "
            + "Agent and Partner have the different AI setting.");
        updateFailResult(mLorvevelSDK.mRunningFlow,
            "Agent and Partner have the different AI setting.");
      }
    }
  }

  @Override
  public final void notifySetVaIndex(byte role, boolean status) {
    gLogger.d(TAG, "function = notifySetVaIndex");

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
  }

  @Override
  public final void onGameModeStateChanged(boolean state) {
    gLogger.d(TAG, "function = onGameModeStateChanged");

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }

    LorvevelBaseMsg msgBase = new LorvevelBaseMsg();

    msgBase.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
    msgBase.setMsgContent((state) ? 2 : 1);

    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgBase);
  }

  @Override
  public final void notifyFwInfo(byte role, String vid, String pid) {
    gLogger.d(TAG, "function = notifyFwInfo: role: " + role);
    if (role == AgentPartnerEnum.AGENT.getId()) {
      mLorvevelDevice.setDeviceVid(vid);
      mLorvevelDevice.setDevicePid(pid);
      // The pid is also used as the device's mid.
      mLorvevelDevice.setDeviceMid(pid);
      // With a partner, the agent info is held back until the partner reply. That reply then
      // reports both devices, agent first.
      if (!mIsPartnerExisting) {
        List<LorvevelDevice> devices = new LinkedList<LorvevelDevice>();
        devices.add(mLorvevelDevice);
        LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(devices);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
      }

    } else {
      // Any role other than the agent is treated as the partner, so mLorvevelDevicePartner must be
      // set.
      mLorvevelDevicePartner.setDeviceVid(vid);
      mLorvevelDevicePartner.setDevicePid(pid);
      mLorvevelDevicePartner.setDeviceMid(pid);

      List<LorvevelDevice> partnerDevices = new LinkedList<LorvevelDevice>();
      partnerDevices.add(mLorvevelDevice);
      partnerDevices.add(mLorvevelDevicePartner);
      LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(partnerDevices);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
    }
  }

  @Override
  public final void notifyFwVersion(byte role, String version) {
    gLogger.d(TAG, "function = notifyFwVersion: role: " + role + "; version: " + version);
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }
    if (role == AgentPartnerEnum.AGENT.getId()) {
      mLorvevelDevice.setFirmwareVer(version);
      // The firmware version replies chain into firmware info requests. With a partner, the
      // partner version triggers the info requests for both sides, so the result comes only after
      // that reply.
      if (!mIsPartnerExisting) {
        mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
      }
      
    } else {
      mLorvevelDevicePartner.setFirmwareVer(version);
      if (mIsPartnerExisting) {
        mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
        mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.PARTNER);
      }
    }
  }

  @Override
  public final void notifySdkVersion(String sdkVersion) {
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }

    LorvevelBaseMsg getSdkVerMsg = new LorvevelBaseMsg();
    getSdkVerMsg.setMessageId(LorvevelMessageID.SDK_INFO);
    getSdkVerMsg.setMsgContent(sdkVersion);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, getSdkVerMsg);
  }

  @Override
  public final void notifyDeviceName(byte role, boolean status, boolean isDefault,
      String deviceName) {
    gLogger.d(TAG, "function = notifyDeviceName: role: " + role + "; deviceName: " + deviceName
        + "; isDefault: " + isDefault);
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }
    
    // An empty name that is not the default is ignored. The name is stored only; no result is
    // posted here.
    if (deviceName.length() == 0 && !isDefault) {
      return;
    }
    
    if (role == AgentPartnerEnum.AGENT.getId()) {
      mLorvevelDevice.setDeviceName(deviceName);
    } else {
      mLorvevelDevicePartner.setDeviceName(deviceName);
    } 
  }

  @Override
  public final void notifySetDeviceName(byte role, boolean status) {
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
  }

  @Override
  public final void notifyDeviceAddr(byte role, boolean status, String deviceAddr) {
    gLogger.d(TAG, "function = notifyDeviceAddr: role: " + role + "; deviceAddr:" + deviceAddr);
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
  }

  @Override
  public final void notifySetShareModeStatus(byte status) {
    gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "error = mRunningFlow is null");
      return;
    }

    // Status 0 means the share mode was set; any other value fails the flow.
    if (status == 0) {
      LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
      LorvevelBaseMsg shareModeMsg = new LorvevelBaseMsg();
      shareModeMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
      shareModeMsg.setMsgContent(shareModeInfo);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, shareModeMsg);

    } else {
      updateFailResult(mLorvevelSDK.mRunningFlow,
          "Failed to set share mode: status= " + Converter.byte2HexStr(status));
    }
  }

  @Override
  public final void notifyShareModeState(byte shareModeState) {
    gLogger.d(TAG, "function = notifyShareModeState: " + Converter.byte2HexStr(shareModeState));

    LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(shareModeState);
    LorvevelBaseMsg message = new LorvevelBaseMsg();
    message.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
    message.setMsgContent(shareModeInfo);

    // Share mode changes that arrive without a running flow go to the global listeners instead of
    // being dropped.
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "error = mRunningFlow is null");
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
      return;
    }

    updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
  }

  @Override
  public final void notifyGetKeyMap(byte role, boolean status, List<LorvevelGestureInfo> gestureList) {
    gLogger.d(TAG, "function = notifyGetKeyMap");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    if ((mLorvevelSDK.mRunningFlow != null) 
        && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS)) {
      // True only for the reply that finishes the request. That is the agent reply when there is
      // no partner, or the partner reply when there is one. With a partner, the agent reply is
      // ignored.
      final boolean isGotAgent = (role == AgentPartnerEnum.AGENT.getId()) ? (!mIsPartnerExisting) : 
            (role == AgentPartnerEnum.PARTNER.getId());
      if (isGotAgent && !status) {
        String errorMsg = "GetGestureInfo has wrong status: " + status;
        gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
        return;
      } else {
      
      // The flow's "GESTURE" parameter must hold an Integer. A missing value fails when unboxed.
      int requestGestureId = (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("GESTURE");
      List<LorvevelGestureInfo> gestureSettingList = new ArrayList<LorvevelGestureInfo>();
      if (requestGestureId == 0xFF) {
        /* Return all gesture info */
        if (isGotAgent) {
          gLogger.d(TAG, 
              "state = GetGestureInfo: return all gesture info: " + 
              getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
          // Results are read from the gesture settings cached in KeyActionInfo, not from the
          // gestureList argument.
          LorvevelGestureMsg getKeyMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
          updateResult(LorvevelStatusCode.STATUS_SUCCESS, getKeyMsg);
        }
      } else if (requestGestureId == 0xFE || requestGestureId == 0xFD) { 
        /* 0xfe: 2,4,6
         * 0xfd: 1,3,5
         */
        if (isGotAgent) {
          // 0xFE keeps even gesture ids and 0xFD keeps odd ones, e.g. 0xFE gives ids 2, 4 and 6.
          int calculate = requestGestureId == 0xFE ? 0: 1;
          for (LorvevelGestureInfo gestureInfo : KeyActionInfo.getGotGestureSetting()) 
          {
            if (gestureInfo.getGestureId() % 2 == calculate) {
              LorvevelGestureInfo eachGestureInfo = new LorvevelGestureInfo();
              eachGestureInfo.setGestureId(gestureInfo.getGestureId());
              eachGestureInfo.setActionId(gestureInfo.getActionId());
              gestureSettingList.add(eachGestureInfo);
            }
          }
          // If no cached gesture matches the parity, the flow fails rather than returning an empty
          // list.
          if (gestureSettingList.size() > 0) {
            gLogger.d(TAG, 
                "state = GetGestureInfo: total gesture info: " + 
                getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
            gLogger.d(TAG, 
                "state = GetGestureInfo: returned gesture info: " + 
                getGestureInfoListString(gestureSettingList));
            LorvevelGestureMsg getKeyMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gestureSettingList));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, getKeyMsg);
          } else {
            gLogger.d(TAG, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
            updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
          }
        }
      } else { /* request gesture id is one specific gesture */
        if (isGotAgent) {
          for (LorvevelGestureInfo gestureInfo : KeyActionInfo.getGotGestureSetting()) 
          {
            // Only the first entry with the requested id is returned; later duplicates are
            // ignored.
            if (gestureInfo.getGestureId() == requestGestureId) {
              LorvevelGestureInfo eachGestureInfo = new LorvevelGestureInfo();
              eachGestureInfo.setGestureId(gestureInfo.getGestureId());
              eachGestureInfo.setActionId(gestureInfo.getActionId());
              gestureSettingList.add(eachGestureInfo);
              gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + 
                         getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
              gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + 
                         getGestureInfoListString(gestureSettingList));
              LorvevelGestureMsg getKeyMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gestureSettingList));
              updateResult(LorvevelStatusCode.STATUS_SUCCESS, getKeyMsg);
              return;
            }
          }
          // Reached only when no cached gesture has the requested id.
          gLogger.d(TAG, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
          updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
        }
      }
    }
  }
  }
  /**
   * Keeps the input order with one setting per entry; an empty list gives an empty result.
   */
  final List<LorvevelGestureSettings> ConvertToGestureSettings(
      List<LorvevelGestureInfo> gotGestureSetting) {
    List<LorvevelGestureSettings> GestureSettingList = new ArrayList<LorvevelGestureSettings>();
    for (int i = 0; i < gotGestureSetting.size(); i++) {
      GestureSettingList.add(
          new LorvevelGestureSettings(gotGestureSetting.get(i).getGestureId(),
              gotGestureSetting.get(i).getActionId()));
    }
    return GestureSettingList;
  }

  @Override
  public final void notifySetKeyMap(byte role, boolean status) {
    gLogger.d(TAG, "function = notifySetKeyMap");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
  }
  
  @Override
  public final void notifyReloadNv(byte role, boolean status) {
    gLogger.d(TAG, "function = notifyReloadNv");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    } 
    
    if ((mLorvevelSDK.mRunningFlow != null) && ((mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS)
        || (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS))) {
      gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: " + status + "; role: " + Converter.byte2HexStr(role));
      final boolean isGotAgent = (role == AgentPartnerEnum.AGENT.getId()) ? (!mIsPartnerExisting) : 
          (role == AgentPartnerEnum.PARTNER.getId());
      if (isGotAgent && !status) {
        String errorMsg = "SetGestureInfo has wrong status:" + status;
        gLogger.d(TAG, "error = notifySetGestureInfo: " + errorMsg);
        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
        return;
      } else if (isGotAgent) {
        // After a successful set or reset, the pending settings become the cached ones. This lets
        // a later get flow return them without another read.
        KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
        LorvevelGestureMsg getKeyMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, getKeyMsg);
      }
    } else if ((mLorvevelSDK.mRunningFlow != null) && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS)) {
      // Multi-AI set expects the partner to confirm before the agent. The partner success only
      // sets a flag, and the agent success then posts the result.
      if (role == AgentPartnerEnum.PARTNER.getId() && status) {
        mIsSetPartnerMultiAi = true;
        
      } else if (role == AgentPartnerEnum.AGENT.getId() && status
          && (!mIsPartnerExisting || mIsSetPartnerMultiAi)) {
        LorvevelBaseMsg getAiMsg = new LorvevelBaseMsg();
        getAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
        // Reports the index requested by the set flow, not a value read back from the device.
        getAiMsg.setMsgContent(mSetAiIndex);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, getAiMsg);
      } else {
        gLogger.d(TAG, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
        updateFailResult(mLorvevelSDK.mRunningFlow, "Set AI setting then reload Nv failed.");
      }
    }
  }
}
