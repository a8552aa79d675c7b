/*
 * Wraps an Integer as a message tagged LorvevelMessageID.FIND_ME_STATUS, storing the same object
 * in its own field and in the inherited msgContent; null is accepted without a check. Java
 * serialization is refused in both directions.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LorvevelFindMyBudsMsg extends LorvevelBaseMsg {
	private Integer val;
	public LorvevelFindMyBudsMsg(Integer val) {
		this.val = val;
		messageId = LorvevelMessageID.FIND_ME_STATUS;
		msgContent = val;
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelFindMyBudsMsg");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelFindMyBudsMsg");
	}
}
