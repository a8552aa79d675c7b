/*
 * Holds ear canal compensation values as ints for Gson mapping: the current filter, a default
 * filter, the compensation filter, an on/off value and a status. Each field is read and written
 * only through its getter and setter, and each starts at 0 until set. Java serialization is
 * refused in both directions.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * defaultFilter carries the JSON name "target_filter"; earCanalCompensationFilter uses its field
 * name, like the other ear canal compensation fields.
 */
public class LorvevelEarCanalCompensationInfo implements Serializable {

	@SerializedName("filter")
	private int filter;

	@SerializedName("target_filter")
	private int defaultFilter;

	@SerializedName("earCanalCompensationFilter")
	private int earCanalCompensationFilter;

	@SerializedName("earCanalCompensationOnOff")
	private int earCanalCompensationOnOff;

	@SerializedName("earCanalCompensationStatus")
	private int earCanalCompensationStatus;

	public final void setEarCanalCompensationStatus(int status) {
		earCanalCompensationStatus = status;
	}

	public final int getEarCanalCompensationStatus() {
		return earCanalCompensationStatus;
	}

	/**
	 * The on/off value is a plain int with no range check, so any int given here is kept and
	 * mapped as is.
	 */
	public final void setEarCanalCompensationOnOff(int onoff) {
		earCanalCompensationOnOff = onoff;
	}

	public final int getEarCanalCompensationOnOff() {
		return earCanalCompensationOnOff;
	}

	public final void setEarCanalCompensationFilter(int index) {
		earCanalCompensationFilter = index;
	}

	public final int getEarCanalCompensationFilter() {
		return earCanalCompensationFilter;
	}

	/**
	 * setDefaultFilter and getDefaultFilter are the only accessors for the value Gson reads and
	 * writes as target_filter, so JSON never shows a defaultFilter key.
	 */
	public final void setDefaultFilter(int index) {
		defaultFilter = index;
	}

	public final int getDefaultFilter() {
		return defaultFilter;
	}

	public final void setFilter(int filter) {
		this.filter = filter;
	}

	public final int getFilter() {
		return filter;
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo");
	}
}
