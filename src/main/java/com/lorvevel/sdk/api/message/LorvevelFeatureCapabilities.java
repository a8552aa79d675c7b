/*
 * Decodes a feature capability byte array into fields, one byte per feature in a fixed order, and
 * answers support questions by comparing those values with thresholds. The constructor sets
 * defaults first and then overwrites each field whose position the array reaches, so a shorter
 * array keeps the defaults for the rest. toString lists every support check.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelFeatureCapabilities implements Serializable {

	private int ancCap;
	private int airoThruCap;
	private int fadpMonitorCap;
	private int haCap;
	private int windCap;
	private int edCap;
	private int adpEqCap;
	private int ancSyncModeCap;
	private int sidetoneModeCap;

	/**
	 * Positions 0 to 8 fill ancCap through sidetoneModeCap in declaration order. Example: {2} sets
	 * ancCap to 2 and leaves airoThruCap, adpEqCap and ancSyncModeCap at 1; an empty array keeps
	 * all defaults, and a null array throws NullPointerException at the first length check. Bytes
	 * are signed, so 0x80 becomes -128 and fails every >= test.
	 */
	public LorvevelFeatureCapabilities(byte[] featureCap){
		ancCap = 1;
		airoThruCap = 1;
		fadpMonitorCap = 0;
		haCap = 0;
		windCap = 0;
		edCap = 0;
		adpEqCap = 1;
		ancSyncModeCap = 1;
		sidetoneModeCap = 0;
		if (featureCap.length >= 1){
			ancCap = featureCap[0];
		}
		if (featureCap.length >= 2){
			airoThruCap = featureCap[1];
		}
		if (featureCap.length >= 3){
			fadpMonitorCap = featureCap[2];
		}
		if (featureCap.length >= 4){
			haCap = featureCap[3];
		}
		if (featureCap.length >= 5){
			windCap = featureCap[4];
		}
		if (featureCap.length >= 6){
			edCap = featureCap[5];
		}
		if (featureCap.length >= 7){
			adpEqCap = featureCap[6];
		}
		if (featureCap.length >= 8){
			ancSyncModeCap = featureCap[7];
		}
		if (featureCap.length >= 9){
			sidetoneModeCap = featureCap[8];
		}
	}

	public final boolean isAncSupport(){
		return ancCap >= 1;
	}

	public final boolean isOnlyFFMicAncSupport(){
		return ancCap == 3;
	}

	public final boolean isNormalAncSupport(){
		// ancCap 3 counts as ANC support but is excluded from normal and full adaptive ANC: with
		// 2, isAncSupport, isNormalAncSupport and isFullAdaptiveAncSupport all pass; with 3, only
		// isAncSupport and isOnlyFFMicAncSupport do.
		return ancCap >= 1 && !isOnlyFFMicAncSupport();
	}

	public final boolean isFullAdaptiveAncSupport(){
		return ancCap >= 2 && !isOnlyFFMicAncSupport();
	}

	public final boolean isHybridPassthruSupport(){
		return airoThruCap >= 2;
	}

	/**
	 * The checks overlap: airoThruCap 3 passes hybrid and adaptive, while 4 passes hybrid and
	 * isHwVividPassthruSupport but not adaptive.
	 */
	public final boolean isAdaptivePassthruSupport(){
		return airoThruCap == 3;
	}

	public final boolean isHwVividPassthruSupport(){
		return airoThruCap >= 4;
	}

	public final boolean isVividPtSupport(){
		return haCap >= 1;
	}

	/**
	 * haCap 2 passes isVividPtSupport and PSAP, and 3 passes isVividPtSupport and HA, so PSAP and
	 * HA never both hold.
	 */
	public final boolean isPsapSupport(){
		return haCap == 2;
	}

	public final boolean isHaSupport(){
		return haCap == 3;
	}

	public final boolean isWindDetectionSupport(){
		return windCap >= 1;
	}

	public final boolean isEnviromentDetectionSupport(){
		return edCap >= 1;
	}

	public final boolean isAdaptiveEqSupport(){
		return adpEqCap >= 1;
	}

	/**
	 * Unlike the other fields, this one's default of 1 reads as unsupported; only a byte equal to
	 * 2 turns it on.
	 */
	public final boolean isAncSyncModeSupport(){
		return ancSyncModeCap == 2;
	}

	public final boolean isSidetoneWithBfSupport(){
		return sidetoneModeCap == 1;
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities");
	}

	@Override
	public String toString() {
		return "isAncSupport: " + isAncSupport() + ", isNormalAncSupport: " + isNormalAncSupport() +
		", isFullAdaptiveAncSupport: " + isFullAdaptiveAncSupport() + ", isOnlyFFMicAncSupport: " + isOnlyFFMicAncSupport() +
		", isHybridPassthruSupport: " + isHybridPassthruSupport() + ", isAdaptivePassthruSupport: " + isAdaptivePassthruSupport() +
		", isHwVividPassthruSupport: " + isHwVividPassthruSupport() + ", isVividPtSupport: " + isVividPtSupport() +
		", isPsapSupport: " + isPsapSupport() + ", isHaSupport: " + isHaSupport() + ", isWindDetectionSupport: " +
		isWindDetectionSupport() + ", isEnviromentDetectionSupport: " + isEnviromentDetectionSupport() + ", isAdaptiveEqSupport: " +
		isAdaptiveEqSupport() + ", isAncSyncModeSupport: " + isAncSyncModeSupport() + ", isSidetoneWithBfSupport: " +
		isSidetoneWithBfSupport();
	}
}
