/*
 * Declares one no-argument callback per event, so an implementation chooses how each is recorded
 * and callers trigger an event only by calling its method. No event carries parameters, and every
 * method must be implemented.
 */
package com.teltario.rog.librogaccore.util.firebase

/**
 * firebase event list.
 * com.teltario.rog.librogaccore
 */
interface FirebaseContract {
    /**
     * Methods are grouped by name prefix: home, rc, sideBar and uc.
     */
    fun homeUserCenter()
    fun homeNews()
    fun homeDevice()
    fun homeRemoteControl()
    fun rcLogout()
    fun rcQRCode()
    /**
     * Each Success and Fail pair follows an event of the same base name, letting an implementation
     * record the attempt and its outcome separately.
     */
    fun rcQRCodeSuccess()
    fun rcQRCodeFail()
    fun rcRogID()
    fun rcRogIDSuccess()
    fun rcRogIDFail()
    /**
     * Mode-style groups such as Sonic Studio, game visual and performance mode have one method per
     * choice instead of a single method taking the selection.
     */
    fun rcSonicStudioOff()
    fun rcSonicStudioMusic()
    fun rcSonicStudioMovie()
    fun rcSonicStudioGaming()
    fun rcSonicStudioCommunication()
    fun rcSonicRadarOff()
    fun rcSonicRadarOn()
    fun rcModeManual()
    fun rcModeSilent()
    fun rcModePerformance()
    fun rcModeTurbo()
    fun rcModeWindows()
    fun rcGameVisualDefault()
    fun rcGameVisualScenery()
    fun rcGameVisualRacing()
    fun rcGameVisualCinema()
    fun rcGameVisualRTSRPG()
    fun rcGameVisualFPS()
    fun rcGameVisualEyeCare()
    fun rcGameVisualVivid()
    fun rcGameFirstGameFirst()
    fun rcGameFirstMultimedia()
    fun rcGameFirstLiveStream()
    fun rcGameFirstAI()
    fun rcSysConfigAmplifier()
    fun rcSysConfigTouchPad()
    fun rcSysConfigOdControl()
    fun rcSysConfigRogkey()
    fun rcSysConfigWinkey()
    fun rcSysInfoCPU()
    fun rcSysInfoGPU()
    fun rcSysInfoFreeUpMemory()
    fun rcSysInfoStorage()
    fun sideBar()
    fun sideBarMenuNews()
    fun sideBarDevice()
    fun sideBarRemoteControl()
    /**
     * The uc group ends the list; adding an event means adding a method here and in every
     * implementation.
     */
    fun ucProfile()
    fun ucRogElite()
    fun ucJoinEliteButton()
    fun ucLoginGlobal()
    fun ucLoginChina()
    fun ucLogout()
    fun ucActivity()
    fun ucReward()
}
