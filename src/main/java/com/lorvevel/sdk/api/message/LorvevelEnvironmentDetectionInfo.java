/*
 * Captures one environment detection reading: a level, the FF and FB gains, and left and right
 * stationary noise values. The constructor turns the raw level int into an
 * EnvironmentDetectionLevel and copies the other values unchanged; the getters only read. Java
 * serialization is refused in both directions.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelEnvironmentDetectionInfo implements Serializable {

	private EnvironmentDetectionLevel mLevel;
	private double mFFGain;
	private double mFBGain;
	private int mLeftStationaryNoise;
	private int mRightStationaryNoise;

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo");
	}

	public LorvevelEnvironmentDetectionInfo(int level, double ffGain, double fbGain,
										  int leftSatic, int rightSatic) {
		// Levels 0 to 4 map to the constant with the same value; anything else, such as -1 or 7,
		// falls to DISABLE, so getLevel().getValue() then returns 0 and the raw input is lost.
		switch (level){
			case 0:
				mLevel= EnvironmentDetectionLevel.DISABLE;
				break;
			case 1:
				mLevel= EnvironmentDetectionLevel.LEVEL_1;
				break;
			case 2:
				mLevel= EnvironmentDetectionLevel.LEVEL_2;
				break;
			case 3:
				mLevel= EnvironmentDetectionLevel.LEVEL_3;
				break;
			case 4:
				mLevel= EnvironmentDetectionLevel.LEVEL_4;
				break;
			default:
				mLevel= EnvironmentDetectionLevel.DISABLE;
				break;
		}
		mFFGain = ffGain;
		mFBGain = fbGain;
		mLeftStationaryNoise = leftSatic;
		mRightStationaryNoise = rightSatic;
	}

	public final EnvironmentDetectionLevel getLevel(){
		return mLevel;
	}
	public final double getFFGain(){
		return mFFGain;
	}
	public final double getFBGain(){
		return mFBGain;
	}
	public final int getLeftStationaryNoise(){
		return mLeftStationaryNoise;
	}
	public final int getRightStationaryNoise(){
		return mRightStationaryNoise;
	}

	public enum EnvironmentDetectionLevel {
		DISABLE(0, "DISABLE"),
		LEVEL_1(1, "LEVEL_1"),
		LEVEL_2(2, "LEVEL_2"),
		LEVEL_3(3, "LEVEL_3"),
		LEVEL_4(4, "LEVEL_4");

		/**
		 * Each constant's mValue matches the level int the outer constructor maps to it, and mName
		 * repeats the constant's own name, so getName() returns the same text as name().
		 */
		EnvironmentDetectionLevel(int value, String name) {
			this.mValue = value;
			this.mName = name;
		}

		public int getValue() {
			return mValue;
		}

		public String getName() {
			return mName;
		}

		private int mValue;
		private String mName;
	}

}
