package com.teltario.armourycrate.asusheadsetlibrary_core.device

/**
 * The possible connection device type.
 *
 * @property PC The connection device type: PC.
 * @property PC_LINK The connection device type: PC link.
 * @property PHONE The connection device type: phone.
 * @property PHONE_LINK The connection device type: phone link.
 * @property PLUG The connection device type: plug.
 * @property PLUG_LINK The connection device type: plug link.
 * @property OTHERS The connection device type: others.
 * @property OTHERS_LINK The connection device type: others link.
 */
enum class ConnectionDeviceType {
	/**
	 * Gaming system.
	 */
	PC, // 遊戲系統
	/**
	 * Gaming system, linked to a mobile device.
	 */
	PC_LINK, // 遊戲系統(連移動裝置)
	/**
	 * Mobile device.
	 */
	PHONE, // 移動裝置
	/**
	 * Mobile device, linked to a mobile device.
	 */
	PHONE_LINK, // 移動裝置(連移動裝置)
	/**
	 * Charging dock.
	 */
	PLUG, // 充電座
	/**
	 * Charging dock, linked to a mobile device.
	 */
	PLUG_LINK, // 充電座(連移動裝置)
	/**
	 * Unknown device.
	 */
	OTHERS, // 未知裝置
	/**
	 * Unknown device, linked to a mobile device.
	 */
	OTHERS_LINK // 未知裝置(連移動裝置)
}
