package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;

/**
 * ANC listener interface
 */
public interface LorvevelAncListener {
    /**
     * Turn on ANC
     *
     * @param type ANC switch type
     */
    void OnAncTurnOn(byte type);

    /**
     * Response to notify success
     *
     * @param cmd Command string
     */
    void OnRespSuccess(String cmd);

    /**
     * Notify the response from the device has timed out.
     */
    void onResponseTimeout();

    /**
     * Stop response
     *
     * @param stageName Name of the stage that stopped
     */
    void onStopped(String stageName);

    /**
     * Update device status
     *
     * @param moduleId Module id of the update
     * @param value Status value
     */
    void notifyUpdateDeviceStatus(int moduleId, int value);

    /**
     * Update device data
     *
     * @param moduleId Module id of the update
     * @param data Data object
     */
    void notifyUpdateDeviceData(int moduleId, Object data);

    /**
     * ANC user trigger result
     *
     * @param result ANC user trigger settings
     */
    void notifyAncUserTriggerResult(AncUserTriggerSettings result);

    /**
     * ANC user trigger state
     *
     * @param result ANC user trigger state string
     */
    void notifyAncUserTriggerState(String result);

    /**
     * Notify ANC Status
     *
     * @param control ANC control
     * @param gain    ANC gain
     */
    void notifyAncStatus(byte control, short gain);

    /**
     * Notify ANC pass-thru gain
     *
     * @param gain   PassThruGain
     */
    void notifySetAncPassThruGain(short gain);

    /**
     * Notify EarCanal Compensation Status
     *
     * @param updateStatus EarCanal Compensation Update status
     * @param earCanalStatus EarCanal Compensation status
     * @param rampHighToLowStatus EarCanal Compensation Ramp High To Low status
     */
    void notifyEarCanalCompensationStatus(byte updateStatus, byte earCanalStatus, byte rampHighToLowStatus);

    /**
     * notify EnvironmentDetectionInfo
     */
    void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo environmentDetectionInfo);

    /**
     * notify Environment Detection Status
     */
    void notifyEnvironmentDetectionStatus(byte detectionStatus, byte environmentType);

    /**
     * notify Adaptive EQ Status
     */
    void notifyAdaptiveEqStatus(byte status, byte environmentType);

    /**
     * notify Adaptive EQ Detection Status
     */
    void notifyAdaptiveEqDetectionStatus(byte status, byte environmentType);

    /**
     * notify Adaptive EQ Detection Runtime Status
     */
    void notifyAdaptiveEqDetectionRuntimeStatus(byte status, byte environmentType);

    /**
     * notify Adaptive EQ Index Status
     */
    void notifyAdaptiveEqIndex(AgentPartnerEnum environmentType, byte index);

    /**
     * notify Adaptive EQ Out of Ear Detection Status
     */
    void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum environmentType, byte status);

    /**
     * notify Adaptive EQ Suspend Update Status
     */
    void notifyAdaptiveEqSuspendUpdateStatus(byte status, byte moduleType);

    /**
     * notify Full Adaptive ANC Status
     */
    void notifyFullAdaptiveAncStatus(byte STATUS, FullAdaptiveAncInfo fullAdaptiveInfo);

    /**
     * notify Full Adaptive ANC Report
     */
    void notifyFullAdaptiveAncReport(byte type, byte[] data);

    /**
     * notify Full Adaptive ANC Performance Data
     */
    void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum environmentType, byte type, byte[] data);

    /**
     * notify Wind Info
     */
    void notifyWindInfo(byte type, byte[] data);

    /**
     * notify Wind Detection Status
     */
    void notifyWindDetectionStatus(byte status, byte mode);
}
