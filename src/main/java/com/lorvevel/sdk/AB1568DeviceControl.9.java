package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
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
import java.util.TimerTask;

public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {
    protected String TAG = "AB1568DeviceControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;
    LorvevelAncMgr mLorvevelAncMgr;
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;
    volatile boolean mIsAgentRight;

    private class AB1568_ANC_INDEX {
        public static final int ANC_OFF = 0x00;
        public static final int ANC_FILTER_1 = 0x01;
        public static final int ANC_FILTER_2 = 0x02;
        public static final int ANC_FILTER_3 = 0x03;
        public static final int ANC_FILTER_4 = 0x04;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 0x05;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 0x06;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 0x07;
        public static final int PASSTHRU_FILTER_1 = 0x09;
        public static final int PASSTHRU_FILTER_2 = 0x0A;
        public static final int PASSTHRU_FILTER_3 = 0x0B;
    }

    private class TimerTaskForLeAudioGroup extends TimerTask {
        @Override
        public void run() {
            callbackPaReport();
        }
    }

    public final LorvevelPBPInfo getPBPInfo(byte[] rawData) {
        LorvevelPBPInfo pbpInfo = new LorvevelPBPInfo();

        // index points at the type byte; L counts the type byte as well as the value
        byte L = rawData[0];
        byte T = rawData[1];
        byte[] V = null;
        int index = 1;
        while(index < rawData.length) {
            V = Arrays.copyOfRange(rawData, index + 1, index + L);
            index += L;

            gLogger.d(TAG, "L= " + L);
            gLogger.d(TAG, "T= " + Converter.byte2HexStr(T));
            gLogger.d(TAG, "V= " + Converter.byte2HexStr(V));

            if (T == 0x16) {
                if (V[0] == 'R' && V[1] == 0x18 && L == 6) {
                    pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                    gLogger.d(TAG, "pbpInfo.id= " + Converter.byte2HexStr(pbpInfo.id));
                } else if (V[0] == 'V' && V[1] == 0x18) {
                    pbpInfo.encrypted = (V[2] & 1) != 0 ? true : false;
                    gLogger.d(TAG, "pbpInfo.encrypted= " + pbpInfo.encrypted);
                }
            } else if (T == 0x30) {
                pbpInfo.name = new String(V, StandardCharsets.UTF_8);
            }

            if (V != null && index < rawData.length) {
                L = rawData[index++];
                T = rawData[index];
            }
        }

        return pbpInfo;
    }

    public final LorvevelLeAudioBroadcastSource genBisBroadcastSource(byte[] rawData) {
        LorvevelLeAudioBroadcastSource source = new LorvevelLeAudioBroadcastSource();
        try {
            byte scanStatus = rawData[6];
            byte addrType = rawData[7];
            byte[] addr = Arrays.copyOfRange(rawData, 8, 14);
            reverse(addr);
            source.scanStatus = scanStatus;
            gLogger.d(TAG, "scanStatus= " + source.scanStatus);
            source.addrType = addrType;
            gLogger.d(TAG, "addrType= " + source.addrType);
            source.addr = addr;
            String addrStr = Converter.byte2HexStr(addr, ":");
            source.addrStr = addrStr;
            gLogger.d(TAG, "addrStr= " + addrStr);
            byte advertisingSid = rawData[14];
            source.advertisingSid = advertisingSid;
            gLogger.d(TAG, "advertisingSid= " + source.advertisingSid);
            byte rssi = rawData[15];
            source.rssi = rssi;
            gLogger.d(TAG, "rssi= " + source.rssi);
            byte dataLength = rawData[16];
            gLogger.d(TAG, "data length= " + dataLength);
            if (dataLength > 0) {
                byte[] data = Arrays.copyOfRange(rawData, 17, rawData.length);
                gLogger.d(TAG, "data= " + Converter.byte2HexStr(data));
                source.pbpInfo = getPBPInfo(data);
            } else {
                source.pbpInfo = null;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return source;
    }

    public final LorvevelLeAudioGroup genBisGroup(byte[] rawData) {
        LorvevelLeAudioGroup group = new LorvevelLeAudioGroup();
        try {
            byte syncStatus = rawData[6];
            group.syncStatus = syncStatus;
            byte subGroupCount = rawData[7];
            LorvevelLeAudioSubGroup[] subGroups = new LorvevelLeAudioSubGroup[subGroupCount];
            group.subGroups = subGroups;
            int dataIndex = 8;
            for (int i = 0; i < subGroupCount; i++) {
                LorvevelLeAudioSubGroup subGroup = new LorvevelLeAudioSubGroup();
                subGroup.index = rawData[dataIndex++];

                byte[] codecId = Arrays.copyOfRange(rawData, dataIndex, dataIndex + 5);
                subGroup.codecId = codecId;
                dataIndex += 5;

                byte codecConfigLength = rawData[dataIndex++];
                if (codecConfigLength > 0) {
                    byte[] codecConfigData = Arrays.copyOfRange(rawData, dataIndex, dataIndex + codecConfigLength);
                    dataIndex += codecConfigLength;
                    subGroup.codecConfig = genBisCodecConfig(codecConfigData);
                }

                byte hasBisDataChannel = rawData[dataIndex++];
                if (hasBisDataChannel > 0) {
                    byte bisDataChannelCount = rawData[dataIndex++];
                    LorvevelLeAudioSubGroupBisInfo[] bisInfos = new LorvevelLeAudioSubGroupBisInfo[bisDataChannelCount];
                    for (int j = 0; j < bisDataChannelCount; j++) {
                        LorvevelLeAudioSubGroupBisInfo bisInfo = new LorvevelLeAudioSubGroupBisInfo();
                        bisInfo.index = rawData[dataIndex++];
                        byte channelCodecDataLength = rawData[dataIndex++];
                        if (channelCodecDataLength > 0) {
                            byte[] channelCodecData = Arrays.copyOfRange(rawData, dataIndex, dataIndex + channelCodecDataLength);
                            dataIndex += channelCodecDataLength;
                            bisInfo.channelCodecData = channelCodecData;
                        }
                        bisInfos[j] = bisInfo;
                    }
                    subGroup.bisInfos = bisInfos;
                }

                subGroups[i] = subGroup;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return group;
    }

    public final LorvevelCodecConfig genBisCodecConfig(byte[] rawData) {
        LorvevelCodecConfig config = new LorvevelCodecConfig();

        byte L = rawData[0];
        byte T = rawData[1];
        byte[] V = null;
        int index = 2;
        while(index < rawData.length) {
            switch(T) {
                case 1: // sampling rate
                    V = Arrays.copyOfRange(rawData, index, index + 1);
                    config.samplingRate = V[0];
                    index++;
                    break;
                case 2: // frame duration
                    V = Arrays.copyOfRange(rawData, index, index + 1);
                    config.frameDuration = V[0];
                    index++;
                    break;
                case 4: // frame size
                    V = Arrays.copyOfRange(rawData, index, index + 2);
                    int frameSize = Converter.bytesToU16(V[1], V[0]);
                    config.frameSize = frameSize;
                    index += 2;
                    break;
                default:
                    V = null;
                    index += rawData.length;
                    break;
            }
            if (V != null && index < rawData.length) {
                L = rawData[index++];
                T = rawData[index++];
            }
        }
        return config;
    }

    public final LorvevelLeAudioMetadata[] genMetadata(byte[] rawData) {
        LorvevelLeAudioMetadata[] metadata = new LorvevelLeAudioMetadata[0];
        int parsedCount = 0;
        try {
            int metadataCount = rawData[7];
            int dataIndex = 8;
            metadata = new LorvevelLeAudioMetadata[metadataCount];
            for (int i = 0; i < metadataCount; i++) {
                byte index = rawData[dataIndex++];
                byte metadataLength = rawData[dataIndex++];
                HashMap<Integer, byte[]> dataHashMap = new HashMap<>();
                if (metadataLength > 0) {
                    // data block of LTV entries; L counts the type byte as well as the value
                    byte[] data = Arrays.copyOfRange(rawData, dataIndex, dataIndex + metadataLength);
                    dataIndex += metadataLength;
                    byte L = data[0];
                    byte T = data[1];
                    byte[] V = null;
                    int dataOffset = 1;
                    while(dataOffset < data.length) {
                        V = Arrays.copyOfRange(data, dataOffset + 1, dataOffset + L);
                        dataHashMap.put((int)T, V);
                        dataOffset += L;

                        gLogger.d(TAG, "L= " + L);
                        gLogger.d(TAG, "T= " + Converter.byte2HexStr(T));
                        gLogger.d(TAG, "V= " + Converter.byte2HexStr(V));

                        if (dataOffset < data.length) {
                            L = data[dataOffset++];
                            T = data[dataOffset];
                        }
                    }
                }
                metadata[i] = new LorvevelLeAudioMetadata(index, dataHashMap);
                parsedCount++;
            }
        } catch (Exception e) {
            gLogger.e(e);
            metadata = Arrays.copyOf(metadata, parsedCount);
        }
        return metadata;
    }

    /**
     * Notify decibel value by level
     *
     * @param levelInfo current level
     */
    @Override
    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo levelInfo) {
        gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelEnvironmentDetectionInfo environmentDetectionInfo = null;
            if (mIsAgentRight) {
                environmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(levelInfo.getLevel(), levelInfo.getFFGain(), levelInfo.getFBGain(),
                        levelInfo.getPartnerStationaryNoise(), levelInfo.getAgentStationaryNoise());
            } else {
                environmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(levelInfo.getLevel(), levelInfo.getFFGain(), levelInfo.getFBGain(),
                        levelInfo.getAgentStationaryNoise(), levelInfo.getPartnerStationaryNoise());
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            msg.setMsgContent(environmentDetectionInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyEnvironmentDetectionStatus(byte status, byte enable) {
        if (mLorvevelSDK.mRunningFlow != null &&
                (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS ||
                        mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (status == 0) {
                msg.setMsgContent((int) enable);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                msg.setMsgContent(getEDErrorMsg(status));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        } else if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (status != 0) {
                msg.setMsgContent(getEDErrorMsg(status));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    // Maps an environment detection status code to its error text
    protected final String getEDErrorMsg(byte status) {
        switch(status) {
            case 0x01:
                return "Please turn on ANC.";
            case 0x02:
                return "Please check partner status.";
            case 0x03:
                return "Please check feature enable status.";
            case 0x04:
                return "Please turn off PassThrough.";
            default:
                return "unknown error";
        }
    }

    @Override
    public void notifyAncUserTriggerState(String status) {

    }

    /**
     * get anc user trigger result
     *
     * @param anc anc user trigger settings information
     */
    @Override
    public final void notifyAncUserTriggerResult(AncUserTriggerSettings anc) {
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings ancUserTriggerResult = new LorvevelAncUserTriggerSettings();
            ancUserTriggerResult.setStatus(anc.getStatus());
            ancUserTriggerResult.setFilter(anc.getFilter());
            ancUserTriggerResult.setLeftAncOffset(anc.getLeftAncOffset());
            ancUserTriggerResult.setLeftAncData(anc.getLeftAncData());
            ancUserTriggerResult.setRightAncOffset(anc.getRightAncOffset());
            ancUserTriggerResult.setRightAncData(anc.getRightAncData());
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(ancUserTriggerResult);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

            double leftVdB = Converter.bytesToShort((byte)0x00, (byte)0x00) / 100.0;
            double rightVdB = Converter.bytesToShort((byte)0x00, (byte)0x00) / 100.0;
            short lStationaryNoise = Converter.bytesToShort((byte)0x00, (byte)0x00);
            short rStationaryNoise = Converter.bytesToShort((byte)0x20, (byte)0xAC);

            EnvironmentDetectionInfo environmentDetectionInfo = new EnvironmentDetectionInfo(0, leftVdB, rightVdB, lStationaryNoise, rStationaryNoise);
            gLogger.d(TAG, "notifyUpdateDeviceData: module id = 300");
            mLorvevelAncMgr.gLorvevelAncListenerMgr.notifyUpdateDeviceData(300, environmentDetectionInfo);
        }
    }

    @Override
    public void notifyFullAdaptiveAncStatus(byte status, FullAdaptiveAncInfo fullAncInfo) {

    }

    @Override
    public void notifyFullAdaptiveAncReport(byte status, byte[] data) {

    }

    @Override
    public void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum partner, byte type, byte[] data) {

    }

    @Override
    public void notifyAdaptiveEqIndex(AgentPartnerEnum partner, byte noiseLevel) {

    }

    @Override
    public void notifyAdaptiveEqStatus(byte status, byte reason) {

    }

    @Override
    public void notifyAdaptiveEqDetectionStatus(byte status, byte reason) {

    }

    @Override
    public void notifyAdaptiveEqDetectionRuntimeStatus(byte status, byte reason) {

    }

    @Override
    public void notifyAdaptiveEqSuspendUpdateStatus(byte status, byte remainingCount) {

    }

    @Override
    public void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum agentPartnerEnum, byte adaptiveEqStatus) {

    }

    /**
     * get if ear canal compensation is complete and which filter index has been used in ear canal testing
     *
     * @param earcanalTestFinish earcanal test complete
     * @param filterIndex which filter index has been used in ear canal testing
     * @param filterIndexTestFrom which filter are we testing from
     */
    @Override
    public final void notifyEarCanalCompensationStatus(byte earcanalTestFinish, byte filterIndex, byte filterIndexTestFrom) {
        gLogger.d(TAG, "notifyEarCanalCompensationStatus");
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(earcanalTestFinish);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filterIndex));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(filterIndexTestFrom));

            // FilterIndexUsed==FilterIndex, anc is on
            if (mEarCanalCompensationInfo.getFilter() == queryCustomFilter(filterIndex) && earcanalTestFinish == 1) {
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(1);
            } else {
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0);
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            msg.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(earcanalTestFinish);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filterIndex));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(filterIndexTestFrom));

            if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 &&
                    earcanalTestFinish != 1) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                msg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            } else {
                if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                    mLorvevelAncMgr.setAncFilter(filterIndex);
                } else {
                    mLorvevelAncMgr.setAncFilter(filterIndexTestFrom);
                }
            }
        }
    }

    @Override
    public void onAudioPathChanged(byte en) {

    }

    @Override
    public void notifyGetAntennaInfo(byte paNumber, AntennaInfo antennaInfo) {

    }

    @Override
    public void notifyLeAudioState(byte state) {

    }

    @Override
    public void notifyFieldTrialRelatedNV(byte trialCount, FieldTrialRelatedNV fieldTrialRelatedNV) {

    }

    @Override
    public void notifyRhoDone(boolean isSuccess, int value) {

    }

    @Override
    public void notifySetAudioPath(byte side) {

    }

    @Override
    public void notifyWindDetectionStatus(byte status, byte enable) {

    }

    @Override
    public void playLeAudioBisSubGroup(int bisIndex, LorvevelDeviceListener listener) {

    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {

    }

    @Override
    public void setWindDetectionStatus(int enable, LorvevelDeviceListener listener) {

    }

    @Override
    public void notifyWindInfo(byte l, byte[] windDetectionInfo) {

    }

    @Override
    public void notifyA2dpInfo(A2dpInfo a2dpInfo) {

    }
}
