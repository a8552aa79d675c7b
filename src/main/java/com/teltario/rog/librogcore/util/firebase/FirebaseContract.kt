/*
 * Declares one no-argument analytics hook for each tracked user action, grouped by app area. The
 * areas are home tabs, side bar, remote-control connection and login, operating modes, system info
 * and config, display, network and audio presets, and the user center. Callers invoke a hook
 * instead of building events themselves, and FirebaseEventSender maps each hook to a concrete
 * event.
 */
package com.teltario.rog.librogcore.util.firebase

interface FirebaseContract {
    fun homeDevice()
    fun homeRemoteControl()
    fun homeNews()
    fun homeUserCenter()

    fun sideBar()
    fun sideBarDevice()
    fun sideBarRemoteControl()
    fun sideBarMenuNews()

    /**
     * Each connection flow has one hook for the tap, plus separate Success and Fail hooks for its
     * outcome.
     */
    fun rcQRCode()
    fun rcQRCodeSuccess()
    fun rcQRCodeFail()

    fun rcRogID()
    fun rcRogIDSuccess()
    fun rcRogIDFail()

    fun rcLogout()

    fun rcModeWindows()
    fun rcModeSilent()
    fun rcModePerformance()
    fun rcModeTurbo()
    fun rcModeManual()

    fun rcSysInfoCPU()
    fun rcSysInfoGPU()
    fun rcSysInfoStorage()
    fun rcSysInfoFreeUpMemory()

    fun rcSysConfigWinkey()
    fun rcSysConfigTouchPad()
    fun rcSysConfigRogkey()
    fun rcSysConfigAmplifier()
    fun rcSysConfigOdControl()

    fun rcGameVisualDefault()
    fun rcGameVisualRacing()
    fun rcGameVisualScenery()
    fun rcGameVisualRTSRPG()
    fun rcGameVisualFPS()
    fun rcGameVisualCinema()
    fun rcGameVisualEyeCare()
    fun rcGameVisualVivid()

    fun rcGameFirstAI()
    fun rcGameFirstLiveStream()
    fun rcGameFirstMultimedia()
    fun rcGameFirstGameFirst()

    fun rcSonicStudioOff()
    fun rcSonicStudioMusic()
    fun rcSonicStudioMovie()
    fun rcSonicStudioGaming()
    fun rcSonicStudioCommunication()

    fun rcSonicRadarOff()
    fun rcSonicRadarOn()

    fun ucLoginGlobal()
    fun ucLoginChina()
    fun ucRogElite()
    fun ucJoinEliteButton()
    fun ucProfile()
    fun ucActivity()
    fun ucReward()
    fun ucLogout()
}
