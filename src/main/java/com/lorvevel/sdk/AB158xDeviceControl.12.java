package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.stage.MmiStage;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.Arrays;
import java.util.TimerTask;

/**
 * The Class AB158xDeviceControl.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener,
        LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    /**
     * The log tag.
     */
    protected String TAG = "AB158xDeviceControl";
    /**
     * The g logger.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * The Lorvevel SDK.
     */
    LorvevelSDK mLorvevelSDK;

    /**
     * The Lorvevel ANC Mgr.
     */
    LorvevelAncMgr mLorvevelAncMgr;

    /**
     * Read from notification callbacks to map agent/partner to right/left, so writes must be
     * visible across threads. True means the agent is the right earbud.
     */
    volatile boolean mIsAgentRight;

    /**
     * Holds 100 bytes of IIR UI data for one ANC filter, taken from fragment 0 of the performance
     * data.
     */
    byte[] _agent_iir_ui_data;
    /**
     * Must be allocated with at least 1200 bytes (300 four-byte coefficients) before fragment 1
     * arrives, or the copy into it throws. Fragment 1 fills bytes 0..639 and fragment 2 fills
     * bytes 640..1199.
     */
    byte[] _agent_fir_coef_data;
    byte[] _partner_iir_ui_data;
    byte[] _partner_fir_coef_data;

    @Override
    public final void notifyAdaptiveEqSuspendUpdateStatus(byte response, byte status){
        gLogger.d(TAG, "notifyAdaptiveEqSuspendUpdateStatus");

        // Without a running flow there is no caller to deliver the result to, so the notification
        // is dropped.
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);

        // A response of 0x00 means success and the status byte is reported as an int. On failure,
        // the error text is attached only for the SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS flow;
        // otherwise the message has no content.
        if (response == (byte)0x00) {
            baseMsg.setMsgContent((int)status);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            if (mLorvevelSDK.mRunningFlow != null) {
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS) {
                    baseMsg.setMsgContent(getAdaptiveEqErrorMsg(response));
                }
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyFullAdaptiveAncStatus(byte agentPartner, final FullAdaptiveAncInfo fullAdaptiveAncInfo){
        gLogger.d(TAG, "notifyFullAdaptiveAncStatus");

        // Only the get and set full adaptive ANC flows consume this status; any other flow ignores
        // it.
        if ((mLorvevelSDK.mRunningFlow == null) || ((mLorvevelSDK.mRunningFlow.getFlowEnum() != LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_STATUS) && (mLorvevelSDK.mRunningFlow.getFlowEnum() != LorvevelSDK.FLOW_ENUM.SET_FULL_ADAPTIVE_ANC_STATUS))) {
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS);

        // Only the agent's report (0x00) produces a result. Any other side fails with an empty
        // message. Mode values other than 0xA to 0xC pass through unchanged.
        if (agentPartner == (byte)0x00) {

            byte mode = fullAdaptiveAncInfo.getMode();
            switch (mode) {
                case 0xA:
                    // 10 -> 1
                    mode = (byte)1;
                    break;
                case 0xB:
                    // 11 -> 2
                    mode = (byte)2;
                    break;
                case 0xC:
                    // 12 -> 0
                    mode = (byte)0;
                    break;
                default:
                    break;
            }

            baseMsg.setMsgContent(new LorvevelFullAdaptiveAncInfo(mode, fullAdaptiveAncInfo.getPowerSavingMode(),
                    fullAdaptiveAncInfo.getActiveRate(), fullAdaptiveAncInfo.getPassiveRate(), fullAdaptiveAncInfo.getFreezeEngineeringMode(),
                    fullAdaptiveAncInfo.getCoefficientUpdateTime()));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public final void notifyFullAdaptiveAncPerformanceData(final AgentPartnerEnum agentPartner, final byte fragmentId, final byte[] content){

        // The performance result is computed only after the last fragment (0x02) arrives. With a
        // partner, that is the partner's fragment 2, so all agent fragments must arrive before it.
        // Without a partner, it is the agent's fragment 2.
        boolean _need_cal = false;

        gLogger.d(TAG, "notifyFullAdaptiveAncPerformanceData");

        int ancIndex = (int) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        boolean hasPartner = (boolean) mLorvevelSDK.mRunningFlow.getParameter().get("PARTNER_EXIST");
        // This maps the UI filter ordinal to a 0-based block index. Any other ordinal is kept as
        // it is and used directly as the block index.
        if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            ancIndex = 0;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            ancIndex = 1;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            ancIndex = 2;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            ancIndex = 3;
        }
        // Each filter owns a 103-byte block and its 100 data bytes start 7 bytes in. For example,
        // ANC3 gives index 2, so the copy takes bytes 213..312.
        int startIndex = ancIndex * 103;
        if (agentPartner == AgentPartnerEnum.AGENT) {
            if (fragmentId == (byte)0x00) {
                _need_cal = false;

                startIndex = 7 + startIndex;
                _agent_iir_ui_data = Arrays.copyOfRange(content, startIndex, startIndex + 100);
            } else if (fragmentId == (byte)0x01) {
                _need_cal = false;

                // The payload starts after a 4-byte header. copyOfRange pads with zeros if the
                // content is shorter than 644 bytes.
                System.arraycopy(Arrays.copyOfRange(content, 4, 644), 0, _agent_fir_coef_data, 0, 640);
            } else if (fragmentId == (byte)0x02) {
                _need_cal = false;

                // Only 560 of the 640 copied bytes are used, which completes 1200 bytes, that is
                // 300 coefficients.
                System.arraycopy(Arrays.copyOfRange(content, 4, 644), 0, _agent_fir_coef_data, 640, 560);
                if (!hasPartner) {
                    _need_cal = true;
                }
            }
        } else if (agentPartner == AgentPartnerEnum.PARTNER) {
            if (fragmentId == (byte)0x00) {
                _need_cal = false;

                startIndex = 7 + startIndex;
                _partner_iir_ui_data = Arrays.copyOfRange(content, startIndex, startIndex + 100);
            } else if (fragmentId == (byte)0x01) {
                _need_cal = false;

                System.arraycopy(Arrays.copyOfRange(content, 4, 644), 0, _partner_fir_coef_data, 0, 640);
            } else if (fragmentId == (byte)0x02) {
                _need_cal = true;

                System.arraycopy(Arrays.copyOfRange(content, 4, 644), 0, _partner_fir_coef_data, 640, 560);
            }
        }

        if (_need_cal) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE);

            double[] agentAllCoefficients = new double[300];

            // Coefficients are stored as 32-bit little-endian values
            for (int i = 0; i < 300; i++){
                // Four bytes per coefficient, so coefficient i comes from bytes 4i..4i+3. For
                // example, bytes 01 00 00 00 give 1.0.
                agentAllCoefficients[i] = (double)Converter.bytesToInt32BE(_agent_fir_coef_data[i*4+3],_agent_fir_coef_data[i*4+2],_agent_fir_coef_data[i*4+1],_agent_fir_coef_data[i*4]);
            }

            Object[] info1 = mLorvevelAncMgr.calculateFullAdaptiveAncPerformance(_agent_iir_ui_data, agentAllCoefficients);

            if (hasPartner) {

                double[] partnerAllCoefficients = new double[300];

                for (int i = 0; i < 300; i++){
                    partnerAllCoefficients[i] = (double)Converter.bytesToInt32BE(_partner_fir_coef_data[i*4+3],_partner_fir_coef_data[i*4+2],_partner_fir_coef_data[i*4+1],_partner_fir_coef_data[i*4]);
                }

                Object[] info2 = mLorvevelAncMgr.calculateFullAdaptiveAncPerformance(_partner_iir_ui_data, partnerAllCoefficients);


                LorvevelFullAdaptiveAncPerformanceInfo info;
                // Left-side results go in the first three slots and right-side results in the last
                // three. Each side's result array is passed in reverse order, [2], [1], [0]. When
                // the agent is right, the partner's results come first.
                if (mIsAgentRight) {
                    info = new LorvevelFullAdaptiveAncPerformanceInfo(true, (double[])info2[2], (double[])info2[1], (double[])info2[0],(double[])info1[2], (double[])info1[1], (double[])info1[0] );
                } else {
                    info = new LorvevelFullAdaptiveAncPerformanceInfo(true, (double[])info1[2], (double[])info1[1], (double[])info1[0], (double[])info2[2], (double[])info2[1], (double[])info2[0]);
                }
                msg.setMsgContent(info);

            } else {

                LorvevelFullAdaptiveAncPerformanceInfo info;
                if (mIsAgentRight) {
                    // Without a partner, the boolean is false and the missing side's three arrays
                    // are null.
                    info = new LorvevelFullAdaptiveAncPerformanceInfo(false, null, null, null,(double[])info1[2], (double[])info1[1], (double[])info1[0] );
                } else {
                    info = new LorvevelFullAdaptiveAncPerformanceInfo(false, (double[])info1[2], (double[])info1[1], (double[])info1[0], null, null, null);
                }
                msg.setMsgContent(info);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }


    /**
     * Notify Wind Info without LorvevelDevice type
     *
     * @param status
     * @param data
     */
    @Override
    public final void notifyWindInfo(byte status, byte[] data) {
        gLogger.d(TAG, "notifyWindInfo");
        // On success, data must hold at least 3 bytes.
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.WIND_INFO);

        if (status == (byte) 0x00) {
            // The speed is a 16-bit value with data[1] passed as the first argument, in
            // hundredths. For example, data[0]=0xF4 and data[1]=0x01 give 500, which is 5.00.
            double windSpeed = ((double) Converter.bytesToShort(data[1], data[0])) / 100.0f;
            byte windLevel = data[2];
            LorvevelWindInfo container = new LorvevelWindInfo(windSpeed, windLevel);
            baseMsg.setMsgContent(container);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            baseMsg.setMsgContent(getEDErrorMsg(status));
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public void notifyA2dpCodecInfo(byte[] codecInfo){

    }

    @Override
    public void notifySetAudioPath(byte pathId){

    }

    @Override
    public final void notifyAudioFeatureCapability(byte[] feature){

        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        // The capabilities are stored on the SDK, for later use, only while a flow is running.
        // Without a flow, they are neither stored nor reported.
        LorvevelFeatureCapabilities featureCapabilities = new LorvevelFeatureCapabilities(feature);
        mLorvevelSDK.gFeatureCapabilities = featureCapabilities;

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES);
        baseMsg.setMsgContent(featureCapabilities);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void onAudioPathChanged(byte pathId){

    }

    @Override
    public void notifyNvkeyInfo(byte agentPartner, byte status, short nvkeyId, byte[] data) {

        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.NVKEY_RESP_NVID);

        // The flag is "came from agent" XOR mIsAgentRight. It is true when the reporting earbud is
        // the left one: the agent when the agent is not right, or the partner when the agent is
        // right.
        boolean result = (agentPartner == AgentPartnerEnum.AGENT.getId());
        result = result != mIsAgentRight;

        baseMsg.setMsgContent(new LorvevelNvkeyInfo(result, nvkeyId, data));

        updateResult((status == (byte) 0x00) ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    /**
     * Notify suspend dsp status.
     *
     * @param status the status
     */
    @Override
    public void notifySuspendDsp(byte agentPartner, byte status) {
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.DSP_SUSPEND);

        // Same rule as the NV key report: true means the left earbud answered.
        boolean result = (agentPartner == AgentPartnerEnum.AGENT.getId());
        result = result != mIsAgentRight;

        baseMsg.setMsgContent(result);

        updateResult((status == (byte) 0x00) ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    /**
     * Notify resume dsp status.
     *
     * @param status the status
     */
    @Override
    public void notifyResumeDsp(byte agentPartner, byte status) {
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.DSP_RESUME);

        // Same rule as the NV key report: true means the left earbud answered.
        boolean result = (agentPartner == AgentPartnerEnum.AGENT.getId());
        result = result != mIsAgentRight;

        baseMsg.setMsgContent(result);

        updateResult((status == (byte) 0x00) ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    @Override
    public void notifyAncUserTriggerState(String state) {

    }

    @Override
    public void notifyGetAntennaInfo(byte status, AntennaInfo antennaInfo) {

    }

    @Override
    public void notifyRhoDone(boolean partnerExist, int ret) {

    }

    /**
     * This only logs an error. The listener is never called, so callers get no result.
     */
    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setPairingModeState(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getLinkHistory(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setDeviceLink(byte[] address, int linkMode, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void notifyDynamicLRStatus(byte status) {
        // The status is always reported as success, with the raw byte as an int.
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.DYNAMIC_LR_STATUS);

        baseMsg.setMsgContent((int)status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    private void onDynamicLGestureStatusCmd(FlowObj flowObj, byte data, MmiStage lastStage) {

    }

    private void onDynamicRGestureStatusCmd(FlowObj flowObj, byte data, MmiStage lastStage) {

    }

    @Override
    public void notifyA2dpInfo(A2dpInfo a2dpInfo){

    }

    @Override
    public void notifyLeAudioState(byte state){

    }

    @Override
    public void notifyFieldTrialRelatedNV(byte status, FieldTrialRelatedNV fieldTrialRelatedNV){
    }

    @Override
    public void notifyFieldTrialRelatedNV(byte response, com.lorvevel.libmmi158x.model.FieldTrialRelatedNV fieldTrialRelatedNV){

    }

    @Override
    public void notifyFullAdaptiveAncReport(final byte action, final byte[] content){

    }


    /**
     * ANC filter indexes of the AB1568.
     */
    private class AB1568_ANC_INDEX {
        /**
         * Value 8 is not assigned.
         */
        public static final int ANC_OFF = 0;
        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 10;
        public static final int PASSTHRU_FILTER_3 = 11;
    }

    /**
     * ANC filter indexes of the AB158x.
     */
    private class AB158x_ANC_INDEX {
        public static final int ANC_OFF = 0;
        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 10;
        public static final int PASSTHRU_FILTER_3 = 11;

        /**
         * The vivid pass-through indexes 12 to 14 exist only in the AB158x table. Value 8 is
         * skipped here as well.
         */
        public static final int VIVID_PASSTHRU_FILTER_1 = 12;
        public static final int VIVID_PASSTHRU_FILTER_2 = 13;
        public static final int VIVID_PASSTHRU_FILTER_3 = 14;
    }

    /**
     * The Class TimerTaskForLeAudioGroup, which reports the PA when it runs.
     */
    private class TimerTaskForLeAudioGroup extends TimerTask {

        @Override
        public void run() {
            // Each run of the timer reports the PA once.
            callbackPaReport();
        }
    }

}
