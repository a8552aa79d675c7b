/*
 * Forwards analytics callbacks from FirebaseContract to one shared RogGAEvent, and each method
 * maps one user action to a fixed pair of enum constants. Taps go through sendClickEvent with a
 * category and an item name, connection and login outcomes go through sendLoginEvent, and
 * feature-preset choices go through sendAppConfig with an item name and an index. Every method
 * reads the same eventManager field, so setEventManager must run before any event is recorded.
 * Calls made while it is null are dropped silently rather than queued.
 */
package com.teltario.rog.librogaccore.util.firebase

import com.teltario.rog.librogfirebase.RogGAEvent
import com.teltario.rog.librogfirebase.event.GAEvents.Index
import com.teltario.rog.librogfirebase.event.GAEvents.ItemCategory
import com.teltario.rog.librogfirebase.event.GAEvents.ItemName

/**
 * As an object, this is a single instance for the whole process, so the manager installed here is
 * seen by every caller of the contract.
 */
object FirebaseEventSender: FirebaseContract{
    /**
     * This stays null until setEventManager supplies a value. While it is null, the safe call in
     * every method below turns that method into a no-op.
     */
    private var eventManager: RogGAEvent? = null

    /**
     * Passing null detaches reporting again, and passing a new instance redirects only the calls
     * made after this point. Events dropped earlier are not replayed.
     */
    fun setEventManager(eventManager: RogGAEvent?) {
        this.eventManager = eventManager
    }

    /**
     * The Home methods all send a click under ItemCategory.Home. Only the ItemName differs:
     * Device, RemoteControl, News or UserCenter.
     */
    override fun homeDevice() {
        eventManager?.sendClickEvent(ItemCategory.Home, ItemName.Device)
    }

    override fun homeRemoteControl() {
        eventManager?.sendClickEvent(ItemCategory.Home,ItemName.RemoteControl)
    }

    override fun homeNews() {
        eventManager?.sendClickEvent(ItemCategory.Home,ItemName.News)
    }

    override fun homeUserCenter() {
        eventManager?.sendClickEvent(ItemCategory.Home,ItemName.UserCenter)
    }

    /**
     * This method records ItemName.ToolbarButton instead of a destination name, while the three
     * sideBar methods after it reuse the destination names used by Home.
     */
    override fun sideBar() {
        eventManager?.sendClickEvent(ItemCategory.SideBar,ItemName.ToolbarButton)
    }

    override fun sideBarDevice() {
        eventManager?.sendClickEvent(ItemCategory.SideBar,ItemName.Device)
    }

    override fun sideBarRemoteControl() {
        eventManager?.sendClickEvent(ItemCategory.SideBar,ItemName.RemoteControl)
    }

    override fun sideBarMenuNews() {
        eventManager?.sendClickEvent(ItemCategory.SideBar,ItemName.News)
    }

    /**
     * In the Connection group, the QR code and ROG ID button taps are clicks, but their Success
     * and Fail outcomes go through sendLoginEvent under the same category.
     */
    override fun rcQRCode() {
        eventManager?.sendClickEvent(ItemCategory.Connection,ItemName.QRCode)
    }

    override fun rcQRCodeSuccess() {
        eventManager?.sendLoginEvent(ItemCategory.Connection,ItemName.QRCodeSuccess)
    }

    override fun rcQRCodeFail() {
        eventManager?.sendLoginEvent(ItemCategory.Connection,ItemName.QRCodeFail)

    }

    override fun rcRogID() {
        eventManager?.sendClickEvent(ItemCategory.Connection,ItemName.ROGID)

    }

    override fun rcRogIDSuccess() {
        eventManager?.sendLoginEvent(ItemCategory.Connection,ItemName.ROGIDSuccess)

    }

    override fun rcRogIDFail() {
        eventManager?.sendLoginEvent(ItemCategory.Connection,ItemName.ROGIDFail)

    }

    /**
     * This sends ItemName.Logout as a login event under Connection. ucLogout at the end sends the
     * same name as a click under UserCenter, so the two logouts differ by both category and call.
     */
    override fun rcLogout() {
        eventManager?.sendLoginEvent(ItemCategory.Connection,ItemName.Logout)

    }

    /**
     * Each of the five operation modes gets its own ItemName under ItemCategory.Operation, and one
     * click event is sent per selection.
     */
    override fun rcModeWindows() {
        eventManager?.sendClickEvent(ItemCategory.Operation,ItemName.OperationWindows)

    }

    override fun rcModeSilent() {
        eventManager?.sendClickEvent(ItemCategory.Operation,ItemName.OperationSilent)

    }

    override fun rcModePerformance() {
        eventManager?.sendClickEvent(ItemCategory.Operation,ItemName.OperationPerformance)

    }

    override fun rcModeTurbo() {
        eventManager?.sendClickEvent(ItemCategory.Operation,ItemName.OperationTurbo)

    }

    override fun rcModeManual() {
        eventManager?.sendClickEvent(ItemCategory.Operation,ItemName.OperationManual)

    }

    /**
     * The SystemInfo taps cover CPU, GPU, Storage and FreeUpMemory, with one click each.
     */
    override fun rcSysInfoCPU() {
        eventManager?.sendClickEvent(ItemCategory.SystemInfo,ItemName.CPU)

    }

    override fun rcSysInfoGPU() {
        eventManager?.sendClickEvent(ItemCategory.SystemInfo,ItemName.GPU)

    }

    override fun rcSysInfoStorage() {
        eventManager?.sendClickEvent(ItemCategory.SystemInfo,ItemName.Storage)

    }

    override fun rcSysInfoFreeUpMemory() {
        eventManager?.sendClickEvent(ItemCategory.SystemInfo,ItemName.FreeUpMemory)

    }

    /**
     * The SystemConfig taps cover Winkey, TouchPad, ROGKey, Amplifier and ODControl, with one
     * click each.
     */
    override fun rcSysConfigWinkey() {
        eventManager?.sendClickEvent(ItemCategory.SystemConfig,ItemName.Winkey)

    }

    override fun rcSysConfigTouchPad() {
        eventManager?.sendClickEvent(ItemCategory.SystemConfig,ItemName.TouchPad)

    }

    override fun rcSysConfigRogkey() {
        eventManager?.sendClickEvent(ItemCategory.SystemConfig,ItemName.ROGKey)

    }

    override fun rcSysConfigAmplifier() {
        eventManager?.sendClickEvent(ItemCategory.SystemConfig,ItemName.Amplifier)

    }

    override fun rcSysConfigOdControl() {
        eventManager?.sendClickEvent(ItemCategory.SystemConfig,ItemName.ODControl)

    }

    /**
     * sendAppConfig takes no category. The ItemName picks the feature and the Index picks the
     * setting, so choosing the racing preset sends (GameVisual, GameVisualRacing). The eight
     * GameVisual methods differ only in the Index.
     */
    override fun rcGameVisualDefault() {
        eventManager?.sendAppConfig(ItemName.GameVisual, Index.GameVisualDefault)
    }

    override fun rcGameVisualRacing() {
        eventManager?.sendAppConfig(ItemName.GameVisual, Index.GameVisualRacing)
    }

    override fun rcGameVisualScenery() {
        eventManager?.sendAppConfig(ItemName.GameVisual, Index.GameVisualScenery)
    }

    override fun rcGameVisualRTSRPG() {
        eventManager?.sendAppConfig(ItemName.GameVisual, Index.GameVisualRTS_RPG)
    }

    override fun rcGameVisualFPS() {
        eventManager?.sendAppConfig(ItemName.GameVisual, Index.GameVisualFPS)
    }

    override fun rcGameVisualCinema() {
        eventManager?.sendAppConfig(ItemName.GameVisual, Index.GameVisualCinema)
    }

    override fun rcGameVisualEyeCare() {
        eventManager?.sendAppConfig(ItemName.GameVisual, Index.GameVisualEyeCare)
    }

    override fun rcGameVisualVivid() {
        eventManager?.sendAppConfig(ItemName.GameVisual, Index.GameVisualVivid)
    }

    /**
     * The four GameFirst choices share ItemName.GameFirst and differ only in the Index.
     */
    override fun rcGameFirstAI() {
        eventManager?.sendAppConfig(ItemName.GameFirst, Index.GameFirstAI)

    }

    override fun rcGameFirstLiveStream() {
        eventManager?.sendAppConfig(ItemName.GameFirst, Index.GameFirstLiveStream)

    }

    override fun rcGameFirstMultimedia() {
        eventManager?.sendAppConfig(ItemName.GameFirst, Index.GameFirstMultimedia)

    }

    override fun rcGameFirstGameFirst() {
        eventManager?.sendAppConfig(ItemName.GameFirst, Index.GameFirstGameFirst)

    }

    /**
     * The SonicStudio choices include an explicit Off value, so switching the feature off is
     * reported as an ordinary setting.
     */
    override fun rcSonicStudioOff() {
        eventManager?.sendAppConfig(ItemName.SonicStudio, Index.SonicStudioOff)
    }

    override fun rcSonicStudioMusic() {
        eventManager?.sendAppConfig(ItemName.SonicStudio, Index.SonicStudioMusic)
    }

    override fun rcSonicStudioMovie() {
        eventManager?.sendAppConfig(ItemName.SonicStudio, Index.SonicStudioMovie)
    }

    override fun rcSonicStudioGaming() {
        eventManager?.sendAppConfig(ItemName.SonicStudio, Index.SonicStudioGaming)
    }

    override fun rcSonicStudioCommunication() {
        eventManager?.sendAppConfig(ItemName.SonicStudio, Index.SonicStudioCommunication)
    }

    /**
     * SonicRadar has just two settings, and the Off constant is spelled Index.SonicRadarOFF.
     */
    override fun rcSonicRadarOff() {
        eventManager?.sendAppConfig(ItemName.SonicRadar, Index.SonicRadarOFF)
    }

    override fun rcSonicRadarOn() {
        eventManager?.sendAppConfig(ItemName.SonicRadar, Index.SonicRadarOn)
    }

    /**
     * The login region choices (Global, China) and ROGElite are reported with sendLoginEvent under
     * ItemCategory.UserCenter.
     */
    override fun ucLoginGlobal() {
        eventManager?.sendLoginEvent(ItemCategory.UserCenter, ItemName.Global)
    }

    override fun ucLoginChina() {
        eventManager?.sendLoginEvent(ItemCategory.UserCenter, ItemName.China)
    }

    override fun ucRogElite() {
        eventManager?.sendLoginEvent(ItemCategory.UserCenter, ItemName.ROGElite)
    }

    /**
     * The remaining UserCenter taps (JoinElite, Profile, Activity, Reward, Logout) are plain
     * clicks.
     */
    override fun ucJoinEliteButton() {
        eventManager?.sendClickEvent(ItemCategory.UserCenter, ItemName.JoinElite)

    }

    override fun ucProfile() {
        eventManager?.sendClickEvent(ItemCategory.UserCenter, ItemName.Profile)

    }

    override fun ucActivity() {
        eventManager?.sendClickEvent(ItemCategory.UserCenter, ItemName.Activity)
    }

    override fun ucReward() {
        eventManager?.sendClickEvent(ItemCategory.UserCenter, ItemName.Reward)
    }

    override fun ucLogout() {
        eventManager?.sendClickEvent(ItemCategory.UserCenter, ItemName.Logout)

    }
}
