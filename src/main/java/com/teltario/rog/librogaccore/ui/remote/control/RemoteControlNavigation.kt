/*
 * Names four fixed choices: Operating, SystemInfo, SystemConfig and AppConfig.
 */
package com.teltario.rog.librogaccore.ui.remote.control

enum class RemoteControlNavigation {
    Operating,
    SystemInfo,
    SystemConfig,
    AppConfig,
}
