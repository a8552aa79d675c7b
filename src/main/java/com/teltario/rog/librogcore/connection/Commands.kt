package com.teltario.rog.librogcore.connection

import android.os.Build

import com.teltario.rog.librogcore.old.PackageClass
import com.teltario.rog.librogcore.service.pojo.AppConfig
import com.teltario.rog.librogcore.service.pojo.PcKey
import com.teltario.rog.librogcore.service.pojo.ThrottleGearMode

class Commands {
    fun init(): PackageClass {
        val pack = PackageClass()
        // When the model name is empty the package goes out with only the command set.
        pack.command = -1
        val modelName = Build.MODEL
        if (modelName.isNotEmpty()) {
            // device model name sent as a string payload
            pack.sendData = modelName.toByteArray()
            // Length is the character count, not the byte count of the encoded payload, so the two
            // differ once the name holds a non-ASCII character.
            pack.length = modelName.length
            pack.dataType = 2
        }
        return pack
    }

    fun initFinished(): PackageClass {
        val pack = PackageClass()
        // Sent with an expected reply command and an ack flag, unlike the other commands built
        // here.
        pack.command = -126
        pack.replyCommand = -125
        pack.ackType = 1
        pack.dataType = 0
        pack.length = 0
        return pack
    }

    fun disconnect(): PackageClass {
        val pack = PackageClass()
        pack.command = -6
        pack.dataType = 0
        pack.length = 0
        return pack
    }

    fun monitor(): PackageClass {
        val pack = PackageClass()
        pack.command = -2
        return pack
    }

    fun freeUpMemory(): PackageClass {
        val pack = PackageClass()
        pack.command = -5
        pack.dataType = 0
        pack.length = 0
        return pack
    }

    fun powerModeEvent(type: ThrottleGearMode.Type): PackageClass {
        val pack = PackageClass()
        pack.command = -3
        pack.dataType = 1
        pack.length = 4
        // The mode is sent as its enum ordinal, so reordering ThrottleGearMode.Type changes what
        // the other side receives.
        pack.sendData = PackageClass.intToByteArray(type.ordinal)
        return pack
    }

    fun keyEvent(type: PcKey.Type, isEnable: Boolean): PackageClass {
        // protocol command code of each PC key
        val cmd = when (type) {
            PcKey.Type.ACkey -> 1
            PcKey.Type.Rog -> 1
            PcKey.Type.Win -> 2
            PcKey.Type.TouchPad -> 3
            PcKey.Type.Amplifier -> 4
            PcKey.Type.OdControl -> 9
        }
        val pack = PackageClass()
        pack.command = cmd.toByte()
        pack.dataType = 1
        pack.length = 4
        // Enabled state is sent as a four-byte integer, 1 or 0.
        pack.sendData = PackageClass.intToByteArray(if (isEnable) 1 else 0)
        return pack
    }

    fun appConfigEvent(type: AppConfig.Type, mode: Int): PackageClass {
        // protocol command code of each app config
        val cmd = when (type) {
            AppConfig.Type.GameFirst -> 5
            AppConfig.Type.GameVisual -> 6
            AppConfig.Type.SonicStudio -> 7
            AppConfig.Type.SonicRadar -> 8
        }
        val pack = PackageClass()
        pack.command = cmd.toByte()
        pack.dataType = 1
        pack.length = 4
        pack.sendData = PackageClass.intToByteArray(mode)
        return pack
    }
}
