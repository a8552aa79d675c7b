/*
 * Builds each outgoing PackageClass: every method sets a signed command byte and, where there is a
 * payload, its dataType, length and bytes. dataType 0 with length 0 means no payload. dataType 1
 * with length 4 carries one integer from PackageClass.intToByteArray. init alone sends text, as
 * dataType 2. Each call returns a fresh instance.
 */
package com.teltario.rog.roggamingcenter3library.connection

import android.os.Build
import com.teltario.rog.roggamingcenter3library.old.PackageClass
import com.teltario.rog.roggamingcenter3library.service.pojo.AppConfig
import com.teltario.rog.roggamingcenter3library.service.pojo.PcKey
import com.teltario.rog.roggamingcenter3library.service.pojo.ThrottleGearMode

@Suppress("unused")
class Commands {
    fun init(): PackageClass {
        val pc = PackageClass()
        pc.command = -1
        // The device model is sent UTF-8 encoded; an empty model leaves the payload fields at
        // their PackageClass defaults.
        val manufactureName = Build.MODEL
        if (manufactureName.isNotEmpty()) {
            pc.sendData = manufactureName.toByteArray(Charsets.UTF_8)
            pc.length = manufactureName.length
            pc.dataType = 2
        }
        return pc
    }

    fun initFinished(): PackageClass {
        val pc = PackageClass()
        pc.command = -126
        pc.replyCommand = -125
        pc.ackType = 1
        pc.dataType = 0
        pc.length = 0
        return pc
    }

    fun disconnect(): PackageClass {
        val pc = PackageClass()
        pc.command = -6
        pc.dataType = 0
        pc.length = 0
        return pc
    }

    /**
     * Only the command is set; CommunicationHandlerThread sends this every second once its monitor
     * has been started.
     */
    fun monitor(): PackageClass {
        val pc = PackageClass()
        pc.command = -2
        return pc
    }

    fun powerModeEvent(type: ThrottleGearMode.Type): PackageClass {
        val pc = PackageClass()
        pc.command = -3

        pc.dataType = 1
        pc.length = 4
        // The wire value is the enum ordinal, so reordering ThrottleGearMode.Type changes what is
        // sent.
        pc.sendData = PackageClass.intToByteArray(type.ordinal)

        return pc
    }

    fun keyEvent(type: PcKey.Type, isEnable: Boolean): PackageClass {
        // The when is exhaustive over the enum, so a new PcKey.Type will not compile until it is
        // given a command byte here.
        val cmd = when (type) {
            PcKey.Type.ACkey -> 1
            PcKey.Type.Amplifier -> 4
            PcKey.Type.TouchPad -> 3
            PcKey.Type.Win -> 2
            PcKey.Type.Rog -> 1
            PcKey.Type.OdControl -> 9
        }
        val pc = PackageClass()
        pc.command = cmd.toByte()
        pc.dataType = 1
        pc.length = 4
        pc.sendData = PackageClass.intToByteArray(if (isEnable) 1 else 0)
        return pc
    }

    fun appConfigEvent(type: AppConfig.Type, mode: Int): PackageClass {
        val cmd = when (type) {
            AppConfig.Type.GameFirst -> 5
            AppConfig.Type.GameVisual -> 6
            AppConfig.Type.SonicStudio -> 7
            AppConfig.Type.SonicRadar -> 8
        }
        val pc = PackageClass()
        pc.command = cmd.toByte()
        pc.dataType = 1
        pc.length = 4
        pc.sendData = PackageClass.intToByteArray(mode)
        return pc
    }

    fun freeUpMemory(): PackageClass {
        val pc = PackageClass()
        pc.command = -5
        pc.dataType = 0
        pc.length = 0
        return pc
    }
}
