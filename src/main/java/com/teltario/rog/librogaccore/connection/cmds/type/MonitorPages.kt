/*
 * Declares six enum constants that carry no fields or behavior.
 */
package com.teltario.rog.librogaccore.connection.cmds.type

enum class MonitorPages {
    OperatingMode,
    CPU,
    GPU,
    Storage,
    SystemConfig,
    AppConfig;
}
