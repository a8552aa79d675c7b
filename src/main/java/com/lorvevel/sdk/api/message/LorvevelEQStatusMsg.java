package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

/**
 * Unlike the other messages, this constructor never sets messageId, so the field keeps whatever
 * LorvevelBaseMsg gives it.
 */
public class LorvevelEQStatusMsg extends LorvevelBaseMsg {
	private LinkedList<LorvevelEQSettings> eqList;
	public LorvevelEQStatusMsg(LinkedList<LorvevelEQSettings> eqList) {
		this.eqList = eqList;
		msgContent = eqList;
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEQStatusMsg");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelEQStatusMsg");
	}
}
