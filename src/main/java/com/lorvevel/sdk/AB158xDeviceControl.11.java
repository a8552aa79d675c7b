package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioMetadata;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {
    protected String TAG = AB158xDeviceControl.class.getSimpleName();
    LorvevelSDK mLorvevelSDK;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;
    LorvevelAncMgr mLorvevelAncMgr;
    public final LorvevelPBPInfo getPBPInfo(byte[] intoArray) {
        int offset = 0;
        LorvevelPBPInfo pbpInfo = new LorvevelPBPInfo();

        if (intoArray == null || intoArray.length < 2) {
            return pbpInfo;
        }

        byte L,T;
        byte[] V;
        L = intoArray[offset++];
        T = intoArray[offset];

        // offset points at the type byte of the current entry; L counts the type byte too
        while (offset < intoArray.length) {
            if (L < 1) {
                gLogger.d(TAG, "invalid L= " + L);
                break;
            }
            V = Arrays.copyOfRange(intoArray, offset + 1, offset + L);
            offset += L;

            gLogger.d(TAG, "L= " + L);
            gLogger.d(TAG, "T= " + Converter.byte2HexStr(T));
            gLogger.d(TAG, "V= " + Converter.byte2HexStr(V));

            if(0x16 == T) {
                if(V.length >= 2 && 0x52 == V[0] && 0x18 == V[1] && 6 == L) {
                    pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                    gLogger.d(TAG, "pbpInfo.id= " + Converter.byte2HexStr(pbpInfo.id));
                }else if(V.length >= 3 && 0x56 == V[0] && 0x18 == V[1]) {
                    byte temp = V[2];
                    pbpInfo.encrypted = 0 != (temp & 0x01);
                    gLogger.d(TAG, "pbpInfo.encrypted= " + pbpInfo.encrypted);
                }
            }else if(0x30 == T) {
                String apSsid = new String(V, StandardCharsets.UTF_8);
                pbpInfo.name = apSsid;
            }

            if(null != V) {
                if (offset + 1 < intoArray.length) {
                    L = intoArray[offset++];
                    T = intoArray[offset];
                } else {
                    break;
                }
            }
        }

        return pbpInfo;
    }

    public final LorvevelLeAudioBroadcastSource genBisBroadcastSource(byte[] intoArray) {
        LorvevelLeAudioBroadcastSource bleAudioBroadcastSource = new LorvevelLeAudioBroadcastSource();
        try {
            int offset = 6;
            byte scanStatus = intoArray[offset++];
            byte addrType = intoArray[offset++];
            byte[] addr = Arrays.copyOfRange(intoArray, offset, offset + 6);
            offset += 6;
            reverse(addr);
            bleAudioBroadcastSource.scanStatus = scanStatus;
            gLogger.d(TAG, "scanStatus= " + bleAudioBroadcastSource.scanStatus);
            bleAudioBroadcastSource.addrType = addrType;
            gLogger.d(TAG, "addrType= " + bleAudioBroadcastSource.addrType);
            bleAudioBroadcastSource.addr = addr;
            String addrStr = Converter.byte2HexStr(addr, ":");
            bleAudioBroadcastSource.addrStr = addrStr;
            gLogger.d(TAG, "addrStr= " + addrStr);
            byte advertisingSid = intoArray[offset++];
            bleAudioBroadcastSource.advertisingSid = advertisingSid;
            gLogger.d(TAG, "advertisingSid= " + bleAudioBroadcastSource.advertisingSid);
            byte rssi = intoArray[offset++];
            bleAudioBroadcastSource.rssi = rssi;
            gLogger.d(TAG, "rssi= " + bleAudioBroadcastSource.rssi);
            byte data_len = intoArray[offset++];
            gLogger.d(TAG, "data length= " + data_len);


            if(data_len > 0){
                byte[] data = Arrays.copyOfRange(intoArray, offset, intoArray.length);
                gLogger.d(TAG, "data= " + Converter.byte2HexStr(data));
                LorvevelPBPInfo pbpInfo = getPBPInfo(data);
                bleAudioBroadcastSource.pbpInfo = pbpInfo;
            }else
                bleAudioBroadcastSource.pbpInfo = null;
        } catch (Exception e) {
            gLogger.e(e);
        }
        return bleAudioBroadcastSource;
    }

    public final LorvevelLeAudioGroup genBisGroup(byte[] intoArray) {
        LorvevelLeAudioGroup bleAudioGroup = new LorvevelLeAudioGroup();
        try {
            int offset = 6;
            byte syncStatus = intoArray[offset++];
            bleAudioGroup.syncStatus = syncStatus;
            byte subGroupNumber = intoArray[offset++];
            LorvevelLeAudioSubGroup[] subGroups = new LorvevelLeAudioSubGroup[subGroupNumber];
            bleAudioGroup.subGroups = subGroups;

            LorvevelLeAudioSubGroupBisInfo[] bisInfos;
            LorvevelLeAudioSubGroup subGroup;
            LorvevelCodecConfig codecConfig;

            for(int i = 0;i < subGroupNumber;i++) {
                subGroup = new LorvevelLeAudioSubGroup();

                byte subGroupIndex = intoArray[offset++];
                subGroup.index = subGroupIndex;
                byte[] codecId = Arrays.copyOfRange(intoArray, offset, offset + 5);
                offset += 5;
                subGroup.codecId = codecId;
                byte config_len = intoArray[offset++];
                if(config_len > 0){
                    byte[] config = Arrays.copyOfRange(intoArray, offset, offset + config_len);
                    offset += config.length;
                    codecConfig = genBisCodecConfig(config);
                    subGroup.codecConfig = codecConfig;
                }

                byte bis_info_flag = intoArray[offset++];
                if(bis_info_flag > 0) {
                    byte bisInfos_len = intoArray[offset++];
                    bisInfos = new LorvevelLeAudioSubGroupBisInfo[bisInfos_len];
                    subGroup.bisInfos = bisInfos;
                    LorvevelLeAudioSubGroupBisInfo bisInfo;
                    for(int j = 0;j < bisInfos_len;j++) {
                        bisInfo = new LorvevelLeAudioSubGroupBisInfo();
                        byte bis_index = intoArray[offset++];
                        bisInfo.index = bis_index;
                        byte codec_len = intoArray[offset++];
                        if(codec_len > 0){
                            byte[] codec = Arrays.copyOfRange(intoArray, offset, offset + codec_len);
                            offset += codec.length;
                            bisInfo.channelCodecData = codec;
                        }
                        bisInfos[j] = bisInfo;
                    }
                }

                subGroups[i] = subGroup;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return bleAudioGroup;
    }

    public final LorvevelCodecConfig genBisCodecConfig(byte[] intoArray) {
        LorvevelCodecConfig codecConfig = new LorvevelCodecConfig();
        int offset = 0;

        if (intoArray == null || intoArray.length < 2) {
            return codecConfig;
        }

        byte L,T;
        byte[] V;
        L = intoArray[offset++];
        T = intoArray[offset++];

        while (offset < intoArray.length) {
            switch (T){
                case 0x01: {
                    V = Arrays.copyOfRange(intoArray, offset, offset + 1);
                    offset += 1;
                    codecConfig.samplingRate = V[0];
                    break;
                }
                case 0x02:
                {
                    V = Arrays.copyOfRange(intoArray, offset, offset + 1);
                    offset += 1;
                    codecConfig.frameDuration = V[0];
                    break;
                }
                case 0x04:
                {
                    V = Arrays.copyOfRange(intoArray, offset, offset + 2);
                    offset += 2;
                    codecConfig.frameSize = Converter.bytesToU16(V[1],V[0]);
                    break;
                }
                default:
                {
                    // unknown type: stop parsing
                    offset += intoArray.length;
                    V = null;
                    break;
                }
            }

            if(null != V) {
                if (offset + 1 < intoArray.length) {
                    L = intoArray[offset++];
                    T = intoArray[offset++];
                } else {
                    break;
                }
            }
        }
        return codecConfig;
    }

    public final LorvevelLeAudioMetadata[] genMetadata(byte[] intoArray) {
        int offset = 7;
        byte number = intoArray[offset++];
        LorvevelLeAudioMetadata[] metadatas = new LorvevelLeAudioMetadata[number];
        LorvevelLeAudioMetadata metadata;
        byte type, type_len;
        HashMap<Integer,byte[]> values;
        for (int i = 0; i < number; i++) {
            type = intoArray[offset++];
            type_len = intoArray[offset++];
            values = new HashMap<>();

            if(type_len > 0) {
                byte[] data = Arrays.copyOfRange(intoArray, offset, offset + type_len);

                // each entry: length (counting the type byte), type, value
                for(int v = 0 ; v + 1 < data.length; ) {
                    byte v_len = data[v++];
                    byte v_type = data[v++];
                    if (v_len < 1) {
                        gLogger.d(TAG, "invalid L= " + v_len);
                        break;
                    }
                    byte[] v_data = Arrays.copyOfRange(data, v, v + v_len - 1);
                    v += v_len - 1;

                    values.put((int) v_type, v_data);

                    gLogger.d(TAG, "L= " + v_len);
                    gLogger.d(TAG, "T= " + Converter.byte2HexStr((byte) v_type));
                    gLogger.d(TAG, "V= " + Converter.byte2HexStr(v_data));
                }
                offset += type_len;
            }

            metadata = new LorvevelLeAudioMetadata(type,values);
            metadatas[i] = metadata;
        }

        return metadatas;
    }

    /*
    ANC
     */
    @Override
    public final void notifyAncUserTriggerResult(AncUserTriggerSettings ancUserTriggerSettings) {
        if((mLorvevelSDK.mRunningFlow != null)) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER) {
                LorvevelAncUserTriggerSettings lorvevelSettings = new LorvevelAncUserTriggerSettings();
                lorvevelSettings.setStatus(ancUserTriggerSettings.getStatus());

                lorvevelSettings.setFilter(ancUserTriggerSettings.getFilter());

                lorvevelSettings.setLeftAncOffset(ancUserTriggerSettings.getLeftAncOffset());

                lorvevelSettings.setLeftAncData(ancUserTriggerSettings.getLeftAncData());

                lorvevelSettings.setRightAncOffset(ancUserTriggerSettings.getRightAncOffset());

                lorvevelSettings.setRightAncData(ancUserTriggerSettings.getRightAncData());

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
                msg.setMsgContent(lorvevelSettings);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

                double lFFGain = ((double) Converter.bytesToShort((byte) 0x00, (byte) 0x00)) / 100;
                double lFBGain = ((double) Converter.bytesToShort((byte) 0x00, (byte) 0x00)) / 100;
                short lLocalStationaryNoiseLevel = Converter.bytesToShort((byte) 0x00, (byte) 0x00);
                short lRemoteStationaryNoiseLevel = Converter.bytesToShort((byte) 0x20, (byte) 0xAC);

                EnvironmentDetectionInfo lEnvironmentDetectionNotify =
                        new EnvironmentDetectionInfo(
                                0,
                                lFFGain,
                                lFBGain,
                                lLocalStationaryNoiseLevel,
                                lRemoteStationaryNoiseLevel
                        );

                gLogger.d(TAG, "notifyUpdateDeviceData: module id = 300");
                mLorvevelAncMgr.gLorvevelAncListenerMgr.notifyUpdateDeviceData(300, lEnvironmentDetectionNotify);
            }
        }
    }

    @Override
    public final void notifyEarCanalCompensationStatus(byte earCanalCompensationStatus, byte earCanalCompensationFilter, byte earCanalCompensationFilterDefault) {
        gLogger.d(TAG, "notifyEarCanalCompensationStatus");
        if((mLorvevelSDK.mRunningFlow != null)) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
                mEarCanalCompensationInfo.setEarCanalCompensationStatus(earCanalCompensationStatus);
                mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(earCanalCompensationFilter));
                mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(earCanalCompensationFilterDefault));

                if((mEarCanalCompensationInfo.getFilter() == queryCustomFilter(earCanalCompensationFilter)) && (earCanalCompensationStatus == 1)) {
                    mEarCanalCompensationInfo.setEarCanalCompensationOnOff(1);
                }else {
                    mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0);
                }


                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                msg.setMsgContent(mEarCanalCompensationInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }else if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
                mEarCanalCompensationInfo.setEarCanalCompensationStatus(earCanalCompensationStatus);
                mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(earCanalCompensationFilter));
                mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(earCanalCompensationFilterDefault));

                if((mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) && (earCanalCompensationStatus != 1)) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                    msg.setMsgContent("Please do ear canal testing first.");
                    updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
                }else if(mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                    mLorvevelAncMgr.setAncFilter(earCanalCompensationFilter);
                }else {
                    mLorvevelAncMgr.setAncFilter(earCanalCompensationFilterDefault);
                }
            }
        }
    }

    @Override
    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo environmentDetectionInfo) {
        gLogger.d(TAG, "function = " + "notifyEnvironmentDetectionInfo");

        if((mLorvevelSDK.mRunningFlow != null)) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                if(mIsAgentRight){
                    msg.setMsgContent(new LorvevelEnvironmentDetectionInfo(
                            environmentDetectionInfo.getLevel(),
                            environmentDetectionInfo.getFFGain(),
                            environmentDetectionInfo.getFBGain(),
                            environmentDetectionInfo.getPartnerStationaryNoise(),
                            environmentDetectionInfo.getAgentStationaryNoise()
                    ));
                }else{
                    msg.setMsgContent(new LorvevelEnvironmentDetectionInfo(
                            environmentDetectionInfo.getLevel(),
                            environmentDetectionInfo.getFFGain(),
                            environmentDetectionInfo.getFBGain(),
                            environmentDetectionInfo.getAgentStationaryNoise(),
                            environmentDetectionInfo.getPartnerStationaryNoise()
                    ));
                }
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    @Override
    public final void notifyEnvironmentDetectionStatus(byte state, byte level) {
        if((mLorvevelSDK.mRunningFlow != null) &&
                ((mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS) ||
                        (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS))
        ){
            LorvevelBaseMsg msg = new LorvevelBaseMsg();

            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if(state == 0){
                msg.setMsgContent((int)level);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }else{
                msg.setMsgContent(getEDErrorMsg(state));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }else if((mLorvevelSDK.mRunningFlow != null) &&
                (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO)){
            LorvevelBaseMsg msg = new LorvevelBaseMsg();

            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if(state != 0){
                msg.setMsgContent(getEDErrorMsg(state));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    @Override
    public final void notifyWindDetectionStatus(byte state, byte level){
        LorvevelBaseMsg msg = new LorvevelBaseMsg();

        msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
        if(state == 0){
            msg.setMsgContent((int)level);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }else{
            msg.setMsgContent(getEDErrorMsg(state));
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    protected final String getEDErrorMsg(byte errorCode){
        String errorMsg = "";
        switch (errorCode){
            case 3:
                errorMsg = "Please check feature enable status.";
                break;
            case 2:
                errorMsg = "Please check partner status.";
                break;
            case 1:
                errorMsg = "Please turn on ANC.";
                break;
            case 4:
                errorMsg = "Please turn off PassThrough.";
                break;
            default:
                errorMsg = "unknown error";
                break;
        }
        return errorMsg;
    }

    byte _adaptive_eq_status;
    @Override
    public final void notifyAdaptiveEqStatus(byte state, byte status) {
        gLogger.d(TAG, "notifyAdaptiveEqStatus");
        if((mLorvevelSDK.mRunningFlow != null)) {
            if(state == 0){
                _adaptive_eq_status = status;
                if(status != 1){
                 gLogger.e(TAG,"warning = adaptive EQ status is not on (0x01).");
                }
            }
        }else
            gLogger.d(TAG, "state = mRunningFlow is null");
    }

    @Override
    public final void notifyAdaptiveEqDetectionStatus(byte state, byte result) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionStatus");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS);
        if(state == 0){
            if(_adaptive_eq_status == 0)
                msg.setMsgContent(2);
            else
                msg.setMsgContent((int)result);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else {
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_DETECTION_STATUS) {
                msg.setMsgContent(getAdaptiveEqErrorMsg(state));
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    private String getAdaptiveEqErrorMsg(byte errorCode){
        String errorMsg = "";
        switch (errorCode){
            case 1:
                errorMsg = "Please turn on Adaptive EQ.";
                break;
            case 3:
                errorMsg = "Please check partner status.";
                break;
            case 2:
                errorMsg = "Please turn off ANC.";
                break;
            case 4:
                errorMsg = "Please check feature enable status.";
                break;
            default:
                errorMsg = "unknown error";
                break;
        }
        return errorMsg;
    }

    @Override
    public final void notifyAdaptiveEqDetectionRuntimeStatus(byte state, byte status) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionRuntimeStatus");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);

        if(state == 0) {
            msg.setMsgContent((int) status);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    int mAgentAdaptiveEqIndex;
    volatile boolean mIsAgentRight;
    @Override
    public final void notifyAdaptiveEqIndex(AgentPartnerEnum aGet, byte value) {
        int index = (int)value;
        gLogger.d(TAG, "notifyAdaptiveEqIndex");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        boolean hasPartner = (Boolean) mLorvevelSDK.mRunningFlow.getParameter().get("PARTNER_EXIST");

        LorvevelBaseMsg msg;
        if (aGet == AgentPartnerEnum.AGENT) {

            if (!hasPartner) {
                LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo = new LorvevelAdaptiveEqInfo(
                        mIsAgentRight ? -1 : index,
                        mIsAgentRight ? index : -1
                );
                msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                msg.setMsgContent(lorvevelAdaptiveEqInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
            mAgentAdaptiveEqIndex = index;
        }
        else if (aGet == AgentPartnerEnum.PARTNER) {
            LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo = new LorvevelAdaptiveEqInfo(
                    mIsAgentRight ? index : mAgentAdaptiveEqIndex,
                    mIsAgentRight ? mAgentAdaptiveEqIndex : index
            );
            msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            msg.setMsgContent(lorvevelAdaptiveEqInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

        }
    }

    @Override
    public final void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum aget, byte result) {
        gLogger.d(TAG, "notifyAdaptiveEqOutOfEarDetectionStatus");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
        if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            if(aget == AgentPartnerEnum.PARTNER) {
                msg.setMsgContent((int) result);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
        else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            msg.setMsgContent((int) result);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

}
