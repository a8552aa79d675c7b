/*
 * Implements FirebaseContract by turning each hook into exactly one call on a RogGAEvent, with a
 * fixed pair of constants. Three call shapes are used. sendClickEvent and sendLoginEvent take an
 * ItemCategory and an ItemName, while sendAppConfig takes an ItemName and an Index for the chosen
 * preset. Until setEventManager supplies a manager, or after it is set back to null, every hook
 * returns without sending anything.
 */
package com.teltario.rog.librogcore.util.firebase

import com.teltario.rog.librogfirebase.RogGAEvent
import com.teltario.rog.librogfirebase.event.GAEvents.Index
import com.teltario.rog.librogfirebase.event.GAEvents.ItemCategory
import com.teltario.rog.librogfirebase.event.GAEvents.ItemName

object FirebaseEventSender : FirebaseContract {

    /**
     * Every hook reads this field afresh through ?., so a replacement takes effect from the next
     * call. Nothing is queued: events fired while the field is null are dropped, not sent later.
     */
    private var eventManager: RogGAEvent? = null

    /**
     * Accepts null so a caller can switch tracking off. The previous manager is simply replaced,
     * and no call is made on it.
     */
    fun setEventManager(eventManager: RogGAEvent?){
        this.eventManager = eventManager
    }

    /**
     * Home-screen entries all use ItemCategory.Home with the ItemName of the tapped destination.
     */
    override fun homeDevice() {
        eventManager?.sendClickEvent(
            ItemCategory.Home,
            ItemName.Device
        )
    }

    override fun homeRemoteControl() {
        eventManager?.sendClickEvent(
            ItemCategory.Home,
            ItemName.RemoteControl
        )
    }

    override fun homeNews() {
        eventManager?.sendClickEvent(
            ItemCategory.Home,
            ItemName.News
        )
    }

    override fun homeUserCenter() {
        eventManager?.sendClickEvent(
            ItemCategory.Home,
            ItemName.UserCenter
        )
    }

    /**
     * The side-bar toggle is reported as ItemName.ToolbarButton.
     */
    override fun sideBar() {
        eventManager?.sendClickEvent(
            ItemCategory.SideBar,
            ItemName.ToolbarButton
        )
    }

    /**
     * The side-bar items reuse the ItemName values of the home entries (Device, RemoteControl,
     * News). Only ItemCategory.SideBar tells the two sources apart.
     */
    override fun sideBarDevice() {
        eventManager?.sendClickEvent(
            ItemCategory.SideBar,
            ItemName.Device
        )
    }

    override fun sideBarRemoteControl() {
        eventManager?.sendClickEvent(
            ItemCategory.SideBar,
            ItemName.RemoteControl
        )
    }

    override fun sideBarMenuNews() {
        eventManager?.sendClickEvent(
            ItemCategory.SideBar,
            ItemName.News
        )
    }

    /**
     * Starting a connection method is sent as a click under ItemCategory.Connection. Its outcome
     * is sent separately.
     */
    override fun rcQRCode() {
        eventManager?.sendClickEvent(
            ItemCategory.Connection,
            ItemName.QRCode
        )
    }

    /**
     * Success and failure go through sendLoginEvent rather than sendClickEvent, with the same
     * Connection category as the tap that started them.
     */
    override fun rcQRCodeSuccess() {
        eventManager?.sendLoginEvent(
            ItemCategory.Connection,
            ItemName.QRCodeSuccess
        )
    }

    override fun rcQRCodeFail() {
        eventManager?.sendLoginEvent(
            ItemCategory.Connection,
            ItemName.QRCodeFail
        )
    }

    override fun rcRogID() {
        eventManager?.sendClickEvent(
            ItemCategory.Connection,
            ItemName.ROGID
        )
    }

    override fun rcRogIDSuccess() {
        eventManager?.sendLoginEvent(
            ItemCategory.Connection,
            ItemName.ROGIDSuccess
        )
    }

    override fun rcRogIDFail() {
        eventManager?.sendLoginEvent(
            ItemCategory.Connection,
            ItemName.ROGIDFail
        )
    }

    /**
     * This logout is a login-type event under Connection. ucLogout instead sends ItemName.Logout
     * as a click under UserCenter, so only the category and the call kind separate the two.
     */
    override fun rcLogout() {
        eventManager?.sendLoginEvent(
            ItemCategory.Connection,
            ItemName.Logout
        )
    }

    /**
     * Operating-mode choices are clicks under ItemCategory.Operation, with one ItemName per mode.
     */
    override fun rcModeWindows() {
        eventManager?.sendClickEvent(
            ItemCategory.Operation,
            ItemName.OperationWindows
        )
    }

    override fun rcModeSilent() {
        eventManager?.sendClickEvent(
            ItemCategory.Operation,
            ItemName.OperationSilent
        )
    }

    override fun rcModePerformance() {
        eventManager?.sendClickEvent(
            ItemCategory.Operation,
            ItemName.OperationPerformance
        )
    }

    override fun rcModeTurbo() {
        eventManager?.sendClickEvent(
            ItemCategory.Operation,
            ItemName.OperationTurbo
        )
    }

    override fun rcModeManual() {
        eventManager?.sendClickEvent(
            ItemCategory.Operation,
            ItemName.OperationManual
        )
    }

    /**
     * System-info taps use ItemCategory.SystemInfo, and each sends the ItemName matching its hook.
     */
    override fun rcSysInfoCPU() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemInfo,
            ItemName.CPU
        )
    }

    override fun rcSysInfoGPU() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemInfo,
            ItemName.GPU
        )
    }

    override fun rcSysInfoStorage() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemInfo,
            ItemName.Storage
        )
    }

    override fun rcSysInfoFreeUpMemory() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemInfo,
            ItemName.FreeUpMemory
        )
    }

    /**
     * System-config toggles are clicks under ItemCategory.SystemConfig.
     */
    override fun rcSysConfigWinkey() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemConfig,
            ItemName.Winkey
        )
    }

    override fun rcSysConfigTouchPad() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemConfig,
            ItemName.TouchPad
        )
    }

    override fun rcSysConfigRogkey() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemConfig,
            ItemName.ROGKey
        )
    }

    override fun rcSysConfigAmplifier() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemConfig,
            ItemName.Amplifier
        )
    }

    override fun rcSysConfigOdControl() {
        eventManager?.sendClickEvent(
            ItemCategory.SystemConfig,
            ItemName.ODControl
        )
    }

    /**
     * Preset choices use sendAppConfig, with no ItemCategory. The ItemName names the setting
     * group, and the Index constant names the selected preset.
     */
    override fun rcGameVisualDefault() {
        eventManager?.sendAppConfig(
            ItemName.GameVisual,
            Index.GameVisualDefault
        )
    }

    override fun rcGameVisualRacing() {
        eventManager?.sendAppConfig(
            ItemName.GameVisual,
            Index.GameVisualRacing
        )
    }

    override fun rcGameVisualScenery() {
        eventManager?.sendAppConfig(
            ItemName.GameVisual,
            Index.GameVisualScenery
        )
    }

    /**
     * The Index constant is spelled GameVisualRTS_RPG, with an underscore the method name lacks.
     */
    override fun rcGameVisualRTSRPG() {
        eventManager?.sendAppConfig(
            ItemName.GameVisual,
            Index.GameVisualRTS_RPG
        )
    }

    override fun rcGameVisualFPS() {
        eventManager?.sendAppConfig(
            ItemName.GameVisual,
            Index.GameVisualFPS
        )
    }

    override fun rcGameVisualCinema() {
        eventManager?.sendAppConfig(
            ItemName.GameVisual,
            Index.GameVisualCinema
        )
    }

    override fun rcGameVisualEyeCare() {
        eventManager?.sendAppConfig(
            ItemName.GameVisual,
            Index.GameVisualEyeCare
        )
    }

    override fun rcGameVisualVivid() {
        eventManager?.sendAppConfig(
            ItemName.GameVisual,
            Index.GameVisualVivid
        )
    }

    /**
     * GameFirst presets follow the same shape, using ItemName.GameFirst.
     */
    override fun rcGameFirstAI() {
        eventManager?.sendAppConfig(
            ItemName.GameFirst,
            Index.GameFirstAI
        )
    }

    override fun rcGameFirstLiveStream() {
        eventManager?.sendAppConfig(
            ItemName.GameFirst,
            Index.GameFirstLiveStream
        )
    }

    override fun rcGameFirstMultimedia() {
        eventManager?.sendAppConfig(
            ItemName.GameFirst,
            Index.GameFirstMultimedia
        )
    }

    override fun rcGameFirstGameFirst() {
        eventManager?.sendAppConfig(
            ItemName.GameFirst,
            Index.GameFirstGameFirst
        )
    }

    /**
     * Each SonicStudio preset, including Off, sends its own Index under ItemName.SonicStudio. Off
     * is reported like any other preset, not skipped.
     */
    override fun rcSonicStudioOff() {
        eventManager?.sendAppConfig(
            ItemName.SonicStudio,
            Index.SonicStudioOff
        )
    }

    override fun rcSonicStudioMusic() {
        eventManager?.sendAppConfig(
            ItemName.SonicStudio,
            Index.SonicStudioMusic
        )
    }

    override fun rcSonicStudioMovie() {
        eventManager?.sendAppConfig(
            ItemName.SonicStudio,
            Index.SonicStudioMovie
        )
    }

    override fun rcSonicStudioGaming() {
        eventManager?.sendAppConfig(
            ItemName.SonicStudio,
            Index.SonicStudioGaming
        )
    }

    override fun rcSonicStudioCommunication() {
        eventManager?.sendAppConfig(
            ItemName.SonicStudio,
            Index.SonicStudioCommunication
        )
    }

    /**
     * Sonic Radar has only two states, and the off constant is spelled SonicRadarOFF.
     */
    override fun rcSonicRadarOff() {
        eventManager?.sendAppConfig(
            ItemName.SonicRadar,
            Index.SonicRadarOFF
        )
    }

    override fun rcSonicRadarOn() {
        eventManager?.sendAppConfig(
            ItemName.SonicRadar,
            Index.SonicRadarOn
        )
    }

    /**
     * Region login choices go through sendLoginEvent under ItemCategory.UserCenter.
     */
    override fun ucLoginGlobal() {
        eventManager?.sendLoginEvent(
            ItemCategory.UserCenter,
            ItemName.Global
        )
    }

    override fun ucLoginChina() {
        eventManager?.sendLoginEvent(
            ItemCategory.UserCenter,
            ItemName.China
        )
    }

    /**
     * ROGElite is sent as a login event. ucJoinEliteButton below sends ItemName.JoinElite as a
     * click instead.
     */
    override fun ucRogElite() {
        eventManager?.sendLoginEvent(
            ItemCategory.UserCenter,
            ItemName.ROGElite
        )
    }

    /**
     * The remaining user-center entries, Logout included, are plain clicks.
     */
    override fun ucJoinEliteButton() {
        eventManager?.sendClickEvent(
            ItemCategory.UserCenter,
            ItemName.JoinElite
        )
    }

    override fun ucProfile() {
        eventManager?.sendClickEvent(
            ItemCategory.UserCenter,
            ItemName.Profile
        )
    }

    override fun ucActivity() {
        eventManager?.sendClickEvent(
            ItemCategory.UserCenter,
            ItemName.Activity
        )
    }

    override fun ucReward() {
        eventManager?.sendClickEvent(
            ItemCategory.UserCenter,
            ItemName.Reward
        )
    }

    override fun ucLogout() {
        eventManager?.sendClickEvent(
            ItemCategory.UserCenter,
            ItemName.Logout
        )
    }
}
