package com.teltario.armourycrate.asusheadsetlibrary_core.device

/**
 * The possible connection device status.
 *
 * @property CONNECTED The connection device status: connected.
 * @property DISCONNECTED The connection device status: disconnected.
 */
enum class ConnectionDeviceStatus {
	/**
	 * Connected to the device.
	 */
	CONNECTED, // 已連接
	/**
	 * Not connected.
	 */
	DISCONNECTED // 未連接
}
