/*
 * Pairs an equalizer payload with a category id and a status for Gson mapping; lists of these are
 * what LorvevelEQStatusMsg carries. Java serialization throws in both directions, as it does for
 * the nested LorvevelEQPayload.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelEQSettings implements Serializable {
	/**
	 * Null until setEqPayload is called or Gson fills it; the getter returns the stored object
	 * itself, so edits to it change this settings object.
	 */
	@SerializedName("eqPayload")
	private LorvevelEQPayload eqPayload;

	@SerializedName("categoryId")
	private int categoryId;

	@SerializedName("status")
	private int status;

	public final int getCategoryId() {
		return categoryId;
	}

	public final void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final LorvevelEQPayload getEqPayload() {
		return eqPayload;
	}

	public final void setEqPayload(LorvevelEQPayload eqPayload) {
		this.eqPayload = eqPayload;
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEQSettings");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEQSettings");
	}
}
