package com.teltario.armourycrate.asusheadsetlibrary_core.device

/**
 * The possible control tunnel status.
 *
 * @property BYPASS The control tunnel status: bypass.
 * @property CONNECTING The control tunnel status: connecting.
 * @property CONNECTED The control tunnel status: connected.
 * @property DISCONNECTED The control tunnel status: disconnected.
 * @property DISCONNECTING The control tunnel status: disconnecting.
 * @property FAILED The control tunnel status: failed.
 */
enum class ControlTunnelStatus {
	/**
	 * Ignored for learning.
	 */
	BYPASS, // 被忽略學習
	/**
	 * Connecting.
	 */
	CONNECTING, // 正在連接
	CONNECTED, // 已連接
	/**
	 * Not yet connected.
	 */
	DISCONNECTED, // 尚未連接
	/**
	 * Disconnecting.
	 */
	DISCONNECTING, // 正在中斷連接
	/**
	 * Error.
	 */
	FAILED // 錯誤
}
