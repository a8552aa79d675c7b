/*
 * Holds five numeric PEQ UI extension fields, all starting at -1, and serializes them into a flat
 * byte array for sending. Master gain is kept internally as an int in hundredths, so its getter
 * and setter convert between that form and a double. getRaw appends the Converter encodings of the
 * fields in their declared order. PeqStageLoadUiExtData reads the same order back from bytes 8 to
 * 25 of a response.
 */
package com.lorvevel.libpeq.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

public class PeqUiExtDataStru {
	private int CategoryID = -1;
	private int PayloadID = -1;
	private int SampleRate = -1;
	private short BandCount = -1;
	private int MasterGain = -1;// stored as gain * 100

	LorvevelLogger gLogger = LorvevelLogger.getInstance();

	public final int getCategoryID() {
		return CategoryID;
	}

	public final void setCategoryID(int categoryID) {
		this.CategoryID = categoryID;
	}

	public final int getPayloadID() {
		return PayloadID;
	}

	public final void setPayloadID(int payloadID) {
		this.PayloadID = payloadID;
	}

	public final int getSampleRate() {
		return SampleRate;
	}

	public final void setSampleRate(int sampleRate) {
		this.SampleRate = sampleRate;
	}

	public final short getBandCount() {
		return BandCount;
	}

	public final void setBandCount(short bandCount) {
		this.BandCount = bandCount;
	}

	public final double getMasterGain() {
		// An unset gain of -1 reads back as -0.01.
		return MasterGain / 100.0;
	}

	public final void setMasterGain(double masterGain) {
		// The cast truncates toward zero, so 1.239 becomes 123 and reads back as 1.23.
		this.MasterGain = (int) (masterGain * 100);
	}

	/**
	 * @return the fields serialized in declaration order
	 */
	public final byte[] getRaw() {
		// The output length is whatever Converter returns for four ints and one short,
		// concatenated with no separators or length prefix.
		List<Byte> listData = new ArrayList<Byte>();

		byte[] temp_IntArray = Converter.intToByteArray(CategoryID);
		for (byte b : temp_IntArray)
			listData.add(b);

		temp_IntArray = Converter.intToByteArray(PayloadID);
		for (byte b : temp_IntArray)
			listData.add(b);

		temp_IntArray = Converter.intToByteArray(SampleRate);
		for (byte b : temp_IntArray)
			listData.add(b);

		temp_IntArray = Converter.shortToBytes(BandCount);
		for (byte b : temp_IntArray)
			listData.add(b);
		temp_IntArray = Converter.intToByteArray(MasterGain);
		for (byte b : temp_IntArray)
			listData.add(b);

		byte[] result = new byte[listData.size()];
		for (int i = 0; i < listData.size(); i++) {
			result[i] = listData.get(i);
		}

		return result;
	}

	/**
	 * Builds a one-line log description that ends with a newline; on any exception it logs the
	 * error and returns just the prefix.
	 */
	public final String getPeqUiExtDataString() {
		try {
			String info = "PeqUiExtData: ";
			info += "CategoryID: " + getCategoryID();
			info += ", PayloadID: " + getPayloadID();
			info += ", SampleRate: " + getSampleRate();
			info += ", BandCount: " + getBandCount();
			info += ", MasterGain: " + getMasterGain();
			info += "\n";
			return info;
		} catch (Exception e) {
			gLogger.e(e);
			return "PeqUiExtData: ";

		}
	}
}
