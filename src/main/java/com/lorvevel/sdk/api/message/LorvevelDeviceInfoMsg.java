/*
 * Wraps a device list as a message tagged LorvevelMessageID.DEVICE_INFO. The constructor puts the
 * same list in its own field and in the inherited msgContent, so both refer to one list and later
 * changes to it show in either; it makes no null check. Java serialization is refused in both
 * directions.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class LorvevelDeviceInfoMsg extends LorvevelBaseMsg {
	private List<LorvevelDevice> deviceList;
	public LorvevelDeviceInfoMsg(List<LorvevelDevice> deviceList) {
		this.deviceList = deviceList;
		messageId = LorvevelMessageID.DEVICE_INFO;
		msgContent = deviceList;
	}
	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg");
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg");
	}
}
