/*
 * Holds one equalizer preset for Gson mapping: gain, calibration and sample-rate values, a list of
 * filter bands, and flags for which inputs take realtime updates. Callers fill it through setters
 * and the public flag fields, and EQIDParam describes one band in iirParams. The master gain
 * accessors share leftGain instead of having a field of their own. Java serialization is refused
 * for both the payload and EQIDParam.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

public class LorvevelEQPayload implements Serializable {
	@SerializedName("index")
	private int index = -1;

	@SerializedName("calibration")
	private float calibration = 0.0f;

	@SerializedName("sampleRate")
	private int sampleRate = 44100;

	@SerializedName("leftGain")
	private float leftGain = 0.0f;

	@SerializedName("rightGain")
	private float rightGain = 0.0f;

	@SerializedName("bandCount")
	private float bandCount;

	@SerializedName("autoRescale")
	private boolean autoRescale = false;

	@SerializedName("iirParams")
	private LinkedList<EQIDParam> iirParams;

	@SerializedName("allSampleRates")
	private int[] allSampleRates = null;

	@SerializedName("isRealtimeUpdateOnA2DP")
	public boolean isRealtimeUpdateOnA2DP = true;

	@SerializedName("isRealtimeUpdateOnLineinUSB0")
	public boolean isRealtimeUpdateOnLineinUSB0 = false;

	@SerializedName("isRealtimeUpdateOnUSB1")
	public boolean isRealtimeUpdateOnUSB1 = false;

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final float getCalibration() {
		return calibration;
	}

	public final void setCalibration(float calibration) {
		this.calibration = calibration;
	}


	public final int getSampleRate() {
		return sampleRate;
	}

	public final void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public final int[] getAllSampleRates() {
		return allSampleRates;
	}

	public final void setAllSampleRates(int[] allSampleRates) {
		this.allSampleRates = allSampleRates;
	}


	public final float getLeftGain() {
		return leftGain;
	}

	public final void setLeftGain(float leftGain) {
		this.leftGain = leftGain;
	}

	/**
	 * Master gain is an alias for leftGain: setMasterGain(3.0f) followed by getLeftGain() returns
	 * 3.0f, and setLeftGain changes what getMasterGain reports.
	 */
	public final float getMasterGain() {
		return leftGain;
	}

	public final void setMasterGain(float masterGain) {
		this.leftGain = masterGain;
	}

	public final float getRightGain() {
		return rightGain;
	}

	public final void setRightGain(float rightGain) {
		this.rightGain = rightGain;
	}

	public final float getBandCount() {
		return bandCount;
	}

	public final void setBandCount(float bandCount) {
		this.bandCount = bandCount;
	}

	public final boolean getAutoRescale() {
		return autoRescale;
	}

	public final void setAutoRescale(boolean autoRescale) {
		this.autoRescale = autoRescale;
	}

	public final LinkedList<EQIDParam> getIirParams() {
		return iirParams;
	}

	/**
	 * Keeps the list passed in, not a copy; null is accepted, so getIirParams can return null.
	 */
	public final void setIirParams(LinkedList<EQIDParam> iirParams) {
		this.iirParams = iirParams;
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEQPayload");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEQPayload");
	}

	/**
	 * Its fields are package-private, so classes in this package can read them without the
	 * getters; readObject and writeObject throw as in the outer class.
	 */
	public static class EQIDParam implements Serializable {

		@SerializedName("bandType")
		int bandType;

		@SerializedName("gainValue")
		float gainValue;

		@SerializedName("frequency")
		float frequency;

		@SerializedName("qValue")
		float qValue;

		public final int getBandType() {
			return bandType;
		}

		public final void setBandType(int bandType) {
			this.bandType = bandType;
		}

		public final float getGainValue() {
			return gainValue;
		}

		public final void setGainValue(float gainValue) {
			this.gainValue = gainValue;
		}

		public final float getFrequency() {
			return frequency;
		}

		public final void setFrequency(float frequency) {
			this.frequency = frequency;
		}

		public final float getQValue() {
			return qValue;
		}

		public final void setQValue(float qValue) {
			this.qValue = qValue;
		}

		private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
			throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEQPayload.EQIDParam");
		}

		private void writeObject(ObjectOutputStream outputStream) throws IOException {
			throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEQPayload.EQIDParam");
		}
	}
}
