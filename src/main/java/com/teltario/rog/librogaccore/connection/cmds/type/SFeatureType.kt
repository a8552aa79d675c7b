/*
 * Declares a flat enum of feature constants with no fields; UNKNOWN is declared last, so it has
 * the highest ordinal.
 */
package com.teltario.rog.librogaccore.connection.cmds.type

enum class SFeatureType {
    ABOT,
    BacklightControl,
    BacklightControlBalance,
    DynamicGpu,
    DockingLED,
    DisplayProfile,
    HDR,
    LegacyGameMode,
    NumPad,
    OCControlRule,
    PanelOverdrive,
    PanalPowerSaver,
    TouchScreen,
    TouchPad,
    ROGKey,
    FnKey,
    ROGSound,
    WinKey,
    ModernStandby,
    FreeUpMemory,
    VRAMMemory,
    UNKNOWN
}
