/*
 * Builds the raw byte arrays sent to the controller, one builder per feature, and each returns a
 * new array the caller owns. Aura, key, sleep and switch builders start from
 * CommandCode.BaseCommand and patch bytes 2 and 3; in most of them a read request adds 0x80 to
 * byte 2 and zeroes byte 3, while a write puts the value in byte 3. Flash builders instead go
 * through flashOperationBaseCmd, which sizes the buffer by command and combines the command and
 * MCU codes in byte 1. Multi-byte fields are written through ByteHelper at fixed offsets.
 */
package cc.lanlatra.librogtessen.asusController.helper

import android.graphics.Color

import cc.lanlatra.librogtessen.util.ByteHelper

object CommandHelper {

    /**
     * The mode is dereferenced with !! only on the write path, so a null mode is allowed when
     * isRead is true. The read path adds 0x80 to byte 2, and toByte wraps the sum into a byte.
     */
    fun getAuraModeCmd(mode: CommandCode.AURA_MODE? = CommandCode.AURA_MODE.AURA_STATIC, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.AURA_MODE)
        if (isRead) {
            cmd[2] = (cmd[2] + 0x80).toByte()
            cmd[3] = 0x00
        } else {
            cmd[3] = mode!!.mode
        }
        return cmd
    }

    /**
     * Same read and write layout as getAuraModeCmd. A null speed throws only when isRead is false.
     */
    fun getAuraSpeedCmd(speed: CommandCode.AURA_SPEED? = CommandCode.AURA_SPEED.SLOW, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.AURA_SPEED)
        if (isRead) {
            cmd[2] = (cmd[2] + 0x80).toByte()
            cmd[3] = 0x00
        } else {
            cmd[3] = speed!!.speed
        }
        return cmd
    }

    /**
     * Same read and write layout as getAuraModeCmd, with the brightness code in byte 3. A null
     * value throws only on a write.
     */
    fun getAuraBrightnessCmd(brightness: CommandCode.AURA_BRIGHTNESS? = CommandCode.AURA_BRIGHTNESS.LEVEL1, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.AURA_BRIGHTNESS)
        if (isRead) {
            cmd[2] = (cmd[2] + 0x80).toByte()
            cmd[3] = 0x00
        } else {
            cmd[3] = brightness!!.brightness
        }
        return cmd
    }

    /**
     * A read here increments byte 1 instead of flagging byte 2, and the colors are ignored. A
     * write packs four RGB triples at offsets 2, 5, 8 and 11, so copyInto throws if the base
     * command is shorter than 14 bytes.
     */
    fun getAuraAssignColorCmd(colorLeftTop: Color, colorLeftBottom: Color, colorRightTop: Color, colorRightBottom: Color, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.AURA_COLOR_ASSIGN)
        if (isRead) {
            cmd[1]++
            return cmd
        }
        convertColorToByteArray(colorLeftTop).copyInto(cmd, 2, 0, 3)
        convertColorToByteArray(colorLeftBottom).copyInto(cmd, 5, 0, 3)
        convertColorToByteArray(colorRightTop).copyInto(cmd, 8, 0, 3)
        convertColorToByteArray(colorRightBottom).copyInto(cmd, 11, 0, 3)
        return cmd
    }

    /**
     * Same layout as the Color overload, but each color is split by convertColorIntToByteArray.
     */
    fun getAuraAssignColorCmd(colorLeftTop: Int, colorLeftBottom: Int, colorRightTop: Int, colorRightBottom: Int, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.AURA_COLOR_ASSIGN)
        if (isRead) {
            cmd[1]++
            return cmd
        }
        convertColorIntToByteArray(colorLeftTop).copyInto(cmd, 2, 0, 3)
        convertColorIntToByteArray(colorLeftBottom).copyInto(cmd, 5, 0, 3)
        convertColorIntToByteArray(colorRightTop).copyInto(cmd, 8, 0, 3)
        convertColorIntToByteArray(colorRightBottom).copyInto(cmd, 11, 0, 3)
        return cmd
    }

    /**
     * The two-color form fills only offsets 2 and 5, so bytes 8 onward keep whatever BaseCommand
     * put there.
     */
    fun getAuraAssignColorCmd(colorLeft: Color, colorRight: Color, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.AURA_COLOR_ASSIGN)
        if (isRead) {
            cmd[1]++
            return cmd
        }

        convertColorToByteArray(colorLeft).copyInto(cmd, 2, 0, 3)
        convertColorToByteArray(colorRight).copyInto(cmd, 5, 0, 3)
        return cmd
    }

    /**
     * Gives the same bytes as getAuraAssignColorCmd with isRead set to true.
     */
    fun getAuraReadAssignColorCmd(): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.AURA_COLOR_ASSIGN)
        cmd[1]++
        return cmd
    }

    fun getRandomColorCommand(enabled: Boolean = false, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.AURA_RANDOM)
        if (isRead) {
            cmd[2] = (cmd[2] + 0x80).toByte()
            cmd[3] = 0x00
        } else {
            cmd[3] = if (enabled) 0x01 else 0x00
        }
        return cmd
    }

    /**
     * Android Color channels are floats, and scaling by 255 then truncating maps them to bytes.
     * For example, 1.0 becomes 255 (byte 0xFF) and 0.5 becomes 127.5, which truncates to 127.
     */
    fun convertColorToByteArray(color: Color): ByteArray {
        return byteArrayOf(
            (color.red() * 255).toInt().toByte(),
            (color.green() * 255).toInt().toByte(),
            (color.blue() * 255).toInt().toByte()
        )
    }

    /**
     * Each division shifts the wanted channel into the low byte, and toByte keeps only those 8
     * bits. For example, 0x00FF8040 gives 0xFF (0xFF from 0xFF), 0x80 (from 0xFF80) and 0x40.
     */
    fun convertColorIntToByteArray(color: Int): ByteArray {
        return byteArrayOf(
            (color / 0x10000).toByte(),  // Red
            (color / 0x100).toByte(),    // Green
            (color % 0x100).toByte()           // Blue
        )
    }

    /**
     * The frame index is written unchanged into byte 3.
     */
    fun getFrameSyncCommand(indexFrame: Byte, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.FRAME_SYNC)

        if (isRead) {
            cmd[2] = (cmd[2] + 0x80).toByte()
            cmd[3] = 0x00
        } else {
            cmd[3] = indexFrame
        }
        return cmd
    }

    /**
     * Byte 2 carries the ordinal of the key being set, so reordering KEY_CODE changes the wire
     * bytes. A read adds 0x80 to it, so ordinal 3 becomes 0x83.
     */
    fun getKeyRemappingCmd(setKey: CommandCode.KEY_CODE, toKey: CommandCode.KEY_CODE? = CommandCode.KEY_CODE.KEY_NONE, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.BTN_REMAPPING)
        cmd[2] = setKey.ordinal.toByte()

        if (isRead) {
            cmd[2] = (cmd[2] + 0x80).toByte()
            cmd[3] = 0x00
        } else {
            cmd[3] = toKey!!.ordinal.toByte()
        }
        return cmd
    }

    fun getKeyMappingTable(): Array<ByteArray> {
        return Array<ByteArray>(20) {
            // Builds read requests for ordinals 1 to 20, skipping ordinal 0. The !! throws if
            // KEY_CODE has fewer than 21 constants.
            val key = CommandCode.KEY_CODE.values().find { key -> key.ordinal == it + 1 }!!
            getKeyRemappingCmd(key, isRead = true)
        }
    }

    /**
     * Unlike the other readers, this one replaces byte 2 with 0xC0 rather than adding 0x80 to it.
     */
    fun getRogSwitchCmd(code: CommandCode.ROG_SWITCH_FEATURE, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.ROG_SWITCH)
        if (isRead) {
            cmd[2] = 0xC0.toByte()
            cmd[3] = 0x00
        } else {
            cmd[3] = code.code
        }
        return cmd
    }

    /**
     * The mode goes into byte 2, not byte 3, and there is no read variant.
     */
    fun getResetDefaultCmd(code: CommandCode.FACTOR_MODE): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.FACTORY_MODE)
        cmd[2] = code.mode
        return cmd
    }

    fun getSleepCmd(enabled: Boolean, isRead: Boolean): ByteArray {
        val cmd: ByteArray = CommandCode.BaseCommand(CommandCode.Command.EXTENDED_FUNCTION)

        if (isRead) {
            cmd[2] = (cmd[2] + 0x80).toByte()
            cmd[3] = 0x00
        } else {
            cmd[3] = if (enabled) 0x01 else 0x00
        }
        return cmd
    }

    /**
     * Byte 1 is GET_CONFIG without any MCU code added, unlike the overload below.
     */
    fun getConfigCmd(): ByteArray {
        return byteArrayOf(
            CommandCode.REPORT.FW_SET.id,//HID_CMD_ID
            CommandCode.FLASH_COMMAND.GET_CONFIG.cmd,//GET_CONFIG
            0x00,         //MCU Sel
            0x00
        )
    }

    fun getConfigCmd(mcu: CommandCode.FLASH_MCU): ByteArray {
        return byteArrayOf(
            CommandCode.REPORT.FW_SET.id,  //HID_CMD_ID
            (CommandCode.FLASH_COMMAND.GET_CONFIG.cmd + mcu.cmd).toByte(),//GET_CONFIG
            0x00,           //MCU Sel
            0x00
        )
    }

    fun getVersionCmd(mcu: CommandCode.FLASH_MCU): ByteArray {
        return byteArrayOf(
            CommandCode.REPORT.FW_SET.id,  //HID_CMD_ID
            (CommandCode.FLASH_COMMAND.GET_CONFIG.cmd + mcu.cmd).toByte(),
            0x00, //MCU Sel
            0x00
        )
    }

    /**
     * Uses the 10-byte SET_RANGE layout: the address at offset 2 and the range at offset 6.
     */
    fun checkFirmwareCorrect(address: Int, range: Int, mcu: CommandCode.FLASH_MCU = CommandCode.FLASH_MCU.RIGHT_MCU): ByteArray {
        val cmd: ByteArray = flashOperationBaseCmd(CommandCode.FLASH_COMMAND.SET_RANGE, mcu)
        ByteHelper.write4BytesToBuffer(cmd, 2, address)
        ByteHelper.write4BytesToBuffer(cmd, 6, range)
        return cmd
    }

    fun getRange(mcu: CommandCode.FLASH_MCU = CommandCode.FLASH_MCU.RIGHT_MCU): ByteArray {
        return flashOperationBaseCmd(CommandCode.FLASH_COMMAND.GET_RANGE, mcu)
    }

    /**
     * The buffer is 8 header bytes plus 32 payload bytes, so copyInto throws when data holds more
     * than 32 bytes. A shorter payload leaves the tail zero, with its real length stored at offset
     * 6.
     */
    fun getWriteFlashCmd(address: Int, data: ByteArray, mcu: CommandCode.FLASH_MCU = CommandCode.FLASH_MCU.RIGHT_MCU): ByteArray {
        val cmd: ByteArray = flashOperationBaseCmd(CommandCode.FLASH_COMMAND.WRITE_FLASH, mcu)
        ByteHelper.write4BytesToBuffer(cmd, 2, address)
        ByteHelper.write2BytesToBuffer(cmd, 6, data.size.toShort())
        data.copyInto(cmd, 8)
        return cmd
    }

    /**
     * The requested size is truncated to a Short, so values above 32767 wrap.
     */
    fun getReadFlashCmd(address: Int, size: Int, mcu: CommandCode.FLASH_MCU = CommandCode.FLASH_MCU.RIGHT_MCU): ByteArray {
        val cmd: ByteArray = flashOperationBaseCmd(CommandCode.FLASH_COMMAND.READ_FLASH, mcu)
        ByteHelper.write4BytesToBuffer(cmd, 2, address)
        ByteHelper.write2BytesToBuffer(cmd, 6, size.toShort())
        return cmd
    }

    fun getReadCheckSumCmd(address: Int, range: Int, mcu: CommandCode.FLASH_MCU = CommandCode.FLASH_MCU.RIGHT_MCU): ByteArray {
        val cmd: ByteArray = flashOperationBaseCmd(CommandCode.FLASH_COMMAND.READ_CHECKSUM, mcu)
        ByteHelper.write4BytesToBuffer(cmd, 2, address)
        ByteHelper.write4BytesToBuffer(cmd, 6, range)
        return cmd
    }

    fun getRunAppCmd(address: Int, mcu: CommandCode.FLASH_MCU = CommandCode.FLASH_MCU.RIGHT_MCU): ByteArray {
        val cmd: ByteArray = flashOperationBaseCmd(CommandCode.FLASH_COMMAND.RUN_APP, mcu)
        ByteHelper.write4BytesToBuffer(cmd, 2, address)
        return cmd
    }

    /**
     * Byte 1 is the sum of the command and MCU codes, truncated to a byte.
     */
    private fun flashOperationBaseCmd(flashCommand: CommandCode.FLASH_COMMAND, mcu: CommandCode.FLASH_MCU = CommandCode.FLASH_MCU.RIGHT_MCU): ByteArray {
        val cmd: ByteArray = ByteArray(getFlashCmdSize(flashCommand))
        cmd[0] = CommandCode.REPORT.FW_SET.id
        cmd[1] = (flashCommand.cmd + mcu.cmd).toByte()
        return cmd
    }

    /**
     * Any command not listed maps to 0, and flashOperationBaseCmd then throws when it writes index
     * 0.
     */
    private fun getFlashCmdSize(cmd: CommandCode.FLASH_COMMAND): Int {
        return when (cmd) {
            CommandCode.FLASH_COMMAND.GET_CONFIG -> 4
            CommandCode.FLASH_COMMAND.SET_RANGE -> 10
            CommandCode.FLASH_COMMAND.GET_RANGE -> 4
            CommandCode.FLASH_COMMAND.WRITE_FLASH -> 8 + 32
            CommandCode.FLASH_COMMAND.READ_FLASH -> 8
            CommandCode.FLASH_COMMAND.READ_CHECKSUM -> 10
            CommandCode.FLASH_COMMAND.RUN_APP -> 6
            CommandCode.FLASH_COMMAND.GET_FIRMWARE_VERSION -> 4
            else -> 0
        }
    }
}
