/*
 * Declares the callbacks through which the library reports command results, timeouts, stops and
 * device state to the app. The interface has no default methods, so an implementer must supply
 * every one, even callbacks it ignores. Most callbacks pass byte values, and several pair a role
 * byte with a left or right flag.
 */
package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi1562.model.AntennaInfo;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

public interface LorvevelMmiListener {

	void onResponseTimeout();

    /**
     * Receives a text reason, unlike onResponseTimeout, which carries no detail.
     */
    void onStopped(String reason);

	void OnRespSuccess(String description);
	
	/**
	 * Left and right levels arrive as separate bytes in a single call.
	 */
	void OnBattery(byte left, byte right);
	
	void OnPassThrough(byte status);
	
	void OnAncTurnOn(byte status);

	void OnAncTurnOff(byte status);

	void notifyUpdateDeviceStatus(int deviceId, int status);

	void notifyUpdateDeviceData(int deviceId, Object data);

	void notifyReloadNv(byte role, boolean isLeft);
	
	void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV ftNV);

    void notifyAgentIsRight(boolean isright);

    void notifyPartnerIsExisting(boolean isExisting);

	void notifyFwVersion(byte role, String fwVersion);

	void notifyFwInfo(byte role, String fwBranch, String buildTime);

	void notifySetKeyMap(byte role, boolean isLeft);

	void notifyGetKeyMap(byte role, boolean isLeft, List<LorvevelGestureInfo> infoList);

	void notifySetShareModeStatus(byte status);

	void notifyShareModeState(byte shareModeState);

	void notifySetVaIndex(byte role, boolean isLeft);

	void notifyGetVaIndex(byte role, boolean isValid, byte vaIndex);

	void notifyA2dpInfo(A2dpInfo info);

	void notifyDeviceName(byte role, boolean isRight, boolean isIncreaseVal, String deviceName);

	void notifySetDeviceName(byte role, boolean success);

	void notifyDeviceType(boolean isTws);

	/**
	 * The count and the list come as separate arguments, and nothing in the signature makes them
	 * agree.
	 */
	void notifyLinkHistory(int linkHistoryCnt, List<byte[]> agentLinkHistoryList);

	void notifyAncStatus(byte status, short ancGain);

	void notifySetAncPassThruGain(short ancGain);

	void notifyGetPassThruGain(short ancGain);

	void notifyIrOnOff(byte onOff);

	void notifyGameModeState(byte onOff);

	void notifyPairingModeState(byte pairingState);

	void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] addr, byte[] name);

	void notifyReadAncNv(byte[] data);

	void notifyGetAntennaInfo(byte roleId, AntennaInfo antInfo);

	/**
	 * The side is given as an AgentPartnerEnum here, whereas several other callbacks pass a role
	 * byte.
	 */
	void notifyLeakageDetectionStatus(byte success, byte phoneIdx, byte[] result, AgentPartnerEnum side);

	void notifyCustomResp(byte[] gsensor_rawdata);

    void OnGameModeStateChanged(boolean isOn);
}
