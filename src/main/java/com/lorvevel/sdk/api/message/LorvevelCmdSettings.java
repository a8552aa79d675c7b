/*
 * Carries a raw command byte array and a response-type byte, mapped by Gson under the JSON names
 * "cmd" and "respType". Java serialization is refused in both directions: readObject and
 * writeObject throw NotSerializableException, so the Serializable marker does not let an
 * ObjectOutputStream write it.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelCmdSettings implements Serializable {
      @SerializedName("cmd")
      private byte[] cmd;

	/**
	 * These are instance fields of an inner class, not constants, so reading them needs an
	 * LorvevelCmdSettings instance.
	 */
	public class RaceType {
		public byte CMD_NEED_RESP = (byte) 0x5A;
		public byte RESPONSE  = (byte) 0x5B;
		public byte CMD_NO_RESP = (byte) 0x5C;
		public byte INDICATION = (byte) 0x5D;
	}

	@SerializedName("respType")
	private byte respType;

	public final void setRespType(byte rt) {
		respType = rt;
	}

	public final byte getRespType() {
		return respType;
	}

	/**
	 * The array is stored by reference, so later changes the caller makes to it show through
	 * getCommand.
	 */
	public final void setCommand(byte[] cmd) {
		this.cmd = cmd;
	}

	public final byte[] getCommand() {
		return cmd;
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelCmdSettings");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelCmdSettings");
	}

}
