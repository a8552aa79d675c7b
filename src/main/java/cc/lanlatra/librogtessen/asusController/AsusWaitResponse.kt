/*
 * Tracks which aura or button-remapping command is waiting for a device reply and lets a caller
 * block until the reply arrives. Bytes 0 and 1 of a command are matched against the AURA report id
 * and a command code. A match sets one boolean flag, which stays true until its clear method runs.
 * The wait methods poll that flag every 20 ms for at most 20 rounds, so a check must set the flag
 * before the wait, and only a clear call ends the wait early.
 */
package cc.lanlatra.librogtessen.asusController

import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.Command

import com.teltario.rog.libroglogger.RLog

class AsusWaitResponse {
    /**
     * Each flag is written by its isWait check, reset by its clear method and polled by its wait
     * method, so a wait returns early only once its flag becomes false.
     */
    var waitAuraMode = false
    var waitAuraSpeed = false
    var waitAuraBrightness = false
    var waitAuraColor = false
    var waitAuraRandom = false
    var waitBTNMapping = false

    val cmdHeader = ByteArray(2)

    /**
     * Runs the checks in order and stops at the first match, so flags checked before the match are
     * reset to false while later flags keep their old value. When no code matches it returns false
     * and has reset all six flags. Throws if cmd has fewer than two bytes.
     */
    fun setWaitAura(cmd: ByteArray): Boolean {
        return when {
            isWaitAuraMode(cmd) -> true
            isWaitAuraSpeed(cmd) -> true
            isWaitAuraBrightness(cmd) -> true
            isWaitAuraColor(cmd) -> true
            isWaitAuraRandom(cmd) -> true
            isWaitBTNRemapping(cmd) -> true
            else -> false
        }
    }

    /**
     * Re-runs the matching check, which sets the flag again, and then waits on that flag; the
     * result is true only if something clears the flag within the timeout. An unrecognised command
     * returns false at once without waiting.
     */
    fun waitResponseDone(cmd: ByteArray): Boolean {
        return when {
            isWaitAuraMode(cmd) -> waitAuraModeResponse() == 1
            isWaitAuraSpeed(cmd) -> waitAuraSpeedResponse() == 1
            isWaitAuraBrightness(cmd) -> waitAuraBrightnessResponse() == 1
            isWaitAuraColor(cmd) -> waitAuraColorResponse() == 1
            isWaitBTNRemapping(cmd) -> waitBTNRemappingResponse() == 1
            isWaitAuraRandom(cmd) -> waitAuraRandomResponse() == 1
            else -> false
        }
    }

    /**
     * Assigns the comparison result, so a non-matching command clears this flag as well as
     * returning false.
     */
    private fun isWaitAuraMode(cmd: ByteArray): Boolean {
        waitAuraMode = (cmd[0] == CommandCode.REPORT.AURA.id
                && cmd[1] == Command.AURA_MODE.cmd)
        if (waitAuraMode)
            RLog.v("Response", "waitAuraMode: $waitAuraMode")
        return waitAuraMode
    }

    private fun isWaitAuraSpeed(cmd: ByteArray): Boolean {
        waitAuraSpeed = (cmd[0] == CommandCode.REPORT.AURA.id
                && cmd[1] == Command.AURA_SPEED.cmd)
        if (waitAuraSpeed)
            RLog.v("Response", "waitAuraSpeed: $waitAuraSpeed")
        return waitAuraSpeed
    }

    private fun isWaitAuraBrightness(cmd: ByteArray): Boolean {
        waitAuraBrightness = (cmd[0] == CommandCode.REPORT.AURA.id
                && cmd[1] == Command.AURA_BRIGHTNESS.cmd)
        if (waitAuraBrightness)
            RLog.v("Response", "waitAuraBrightness: $waitAuraBrightness")
        return waitAuraBrightness
    }

    private fun isWaitAuraColor(cmd: ByteArray): Boolean {
        waitAuraColor = (cmd[0] == CommandCode.REPORT.AURA.id
                && cmd[1] == Command.AURA_COLOR_READ.cmd)
        if (waitAuraColor)
            RLog.v("Response", "waitAuraColor: $waitAuraColor")
        return waitAuraColor
    }

    /**
     * Unlike the other checks this one is public, and calling it on its own also sets or clears
     * the random flag.
     */
    fun isWaitAuraRandom(cmd: ByteArray): Boolean {
        waitAuraRandom = (cmd[0] == CommandCode.REPORT.AURA.id
                && cmd[1] == Command.AURA_RANDOM.cmd)
        if (waitAuraRandom)
            RLog.v("Response", "waitAuraRandom: $waitAuraRandom")
        return waitAuraRandom
    }

    private fun isWaitBTNRemapping(cmd: ByteArray): Boolean {
        waitBTNMapping = (cmd[0] == CommandCode.REPORT.AURA.id
                && cmd[1] == Command.BTN_REMAPPING.cmd)
        return waitBTNMapping
    }

    /**
     * These clear methods, or direct writes to the public flags, are what end a wait before it
     * times out.
     */
    fun clearWaitAuraMode() {
        waitAuraMode = false
    }

    fun clearWaitAuraSpeed() {
        waitAuraSpeed = false
    }

    fun clearWaitAuraBrightness() {
        waitAuraBrightness = false
    }

    fun clearWaitAuraColor() {
        waitAuraColor = false
    }

    fun clearWaitAuraRandom() {
        waitAuraRandom = false
    }

    fun clearWaitBTNMapping() {
        waitBTNMapping = false
    }

    /**
     * Returns 1 at once if the flag is already false. If the flag is cleared during the third 20
     * ms sleep, the loop exits and returns 1; if it stays set, the counter reaches 20 after about
     * 400 ms and the method returns 0. The other wait methods follow the same pattern.
     */
    fun waitAuraModeResponse(): Int {
        var timeCount = 0
        while (waitAuraMode) {
            Thread.sleep(20)
            if (++timeCount >= 20)
                return 0
        }
        return 1
    }

    fun waitAuraSpeedResponse(): Int {
        var timeCount = 0
        while (waitAuraSpeed) {
            Thread.sleep(20)
            if (++timeCount >= 20)
                return 0
        }
        return 1
    }

    fun waitAuraBrightnessResponse(): Int {
        var timeCount = 0
        while (waitAuraBrightness) {
            Thread.sleep(20)
            if (++timeCount >= 20) return 0
        }

        return 1
    }

    fun waitAuraColorResponse(): Int {
        var timeCount = 0
        while (waitAuraColor) {
            Thread.sleep(20)
            if (++timeCount >= 20) return 0
        }
        return 1
    }

    fun waitAuraRandomResponse(): Int {
        var timeCount = 0
        while (waitAuraRandom) {
            Thread.sleep(20)
            if (++timeCount >= 20) return 0
        }
        return 1
    }

    fun waitBTNRemappingResponse(): Int {
        var timeCount = 0
        while (waitBTNMapping) {
            Thread.sleep(20)
            if (++timeCount >= 20) return 0
        }
        return 1
    }
}
