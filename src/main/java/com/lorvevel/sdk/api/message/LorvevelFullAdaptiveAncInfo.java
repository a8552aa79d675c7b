/*
 * Holds adaptive ANC settings as raw bytes: a mode, a power saving mode, active and passive rates,
 * an engineering mode and a coefficient update time. Four constructors take different subsets and
 * set the omitted fields to 0, and the getters only read. Java serialization is refused in both
 * directions.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelFullAdaptiveAncInfo implements Serializable {

	private byte mMode;

	private byte mPowerSavingMode;

	private byte mActiveRate;

	private byte mPassiveRate;

	private byte mEngineeringMode;

	private byte mCoefUpdateTime;

	/**
	 * The second argument, sepCoefFilterNum, is stored as the power saving mode, and
	 * fadpInEngineerMode becomes the engineering mode that getFreezeEngineeringMode returns.
	 */
	public LorvevelFullAdaptiveAncInfo(byte adaptiveAncMode,
									 byte sepCoefFilterNum,
									 byte activeNumRate,
									 byte passiveNumRate,
									 byte fadpInEngineerMode,
									 byte coefUpdateTime) {
		mMode = adaptiveAncMode;
		mPowerSavingMode = sepCoefFilterNum;
		mActiveRate = activeNumRate;
		mPassiveRate = passiveNumRate;
		mEngineeringMode = fadpInEngineerMode;
		mCoefUpdateTime = coefUpdateTime;
	}

	/**
	 * Every overload takes only byte parameters, and Java does not narrow int arguments in method
	 * calls, so callers passing int values need explicit (byte) casts; the argument count alone
	 * picks the overload.
	 */
	public LorvevelFullAdaptiveAncInfo(byte adaptiveAncMode,
									 byte engineeringMode,
									 byte coefUpdateTime) {
		mMode = adaptiveAncMode;
		mPowerSavingMode = 0;
		mActiveRate = 0;
		mPassiveRate = 0;
		mEngineeringMode = engineeringMode;
		mCoefUpdateTime = coefUpdateTime;
	}

	public LorvevelFullAdaptiveAncInfo(byte adaptiveAncMode, byte coefUpdateTime) {
		mMode = adaptiveAncMode;
		mPowerSavingMode = 0;
		mActiveRate = 0;
		mPassiveRate = 0;
		mEngineeringMode = 0;
		mCoefUpdateTime = coefUpdateTime;
	}

	/**
	 * Same as the six-byte form without the engineering mode, which is fixed at 0.
	 */
	public LorvevelFullAdaptiveAncInfo(byte mode, 
									 byte powerSavingMode,
									 byte activeRate,
									 byte passiveRate,
									 byte coefUpdateTime) {
		mMode = mode;
		mPowerSavingMode = powerSavingMode;
		mActiveRate = activeRate;
		mPassiveRate = passiveRate;
		mEngineeringMode = 0;
		mCoefUpdateTime = coefUpdateTime;
	}

	public final byte getMode(){
		return mMode;
	}

	public final byte getPowerSavingMode(){
		return mPowerSavingMode;
	}

	public final byte getActiveRate(){
		return mActiveRate;
	}

	public final byte getPassiveRate(){
		return mPassiveRate;
	}

	public final byte getFreezeEngineeringMode(){
		return mEngineeringMode;
	}

	public final byte getCoefficientUpdateTime(){
		return mCoefUpdateTime;
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo");
	}
}
