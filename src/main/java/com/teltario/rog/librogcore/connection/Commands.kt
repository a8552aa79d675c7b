/*
 * Builds the protocol packets sent to the remote side, each method returning a new PackageClass
 * with its command code, data type, length and payload set. The methods share no state, so they
 * can be called in any order and from any thread. CommunicationHandlerThread queues the init
 * packet as soon as it is built and sends a monitor packet every second once monitoring starts.
 */
package com.teltario.rog.librogcore.connection

import android.os.Build

import com.teltario.rog.librogcore.old.PackageClass
import com.teltario.rog.librogcore.service.pojo.AppConfig
import com.teltario.rog.librogcore.service.pojo.PcKey
import com.teltario.rog.librogcore.service.pojo.ThrottleGearMode

class Commands {
    fun init(): PackageClass {
        val pack = PackageClass()
        pack.command = PackageClass.ROGCommand_DeviceInformation
        val modelName = Build.MODEL
        // An empty model name leaves the packet with only its command set, and payload, length and
        // data type keep PackageClass defaults.
        if (modelName.isNotEmpty()) {
            // device model name sent as a string payload
            pack.sendData = modelName.toByteArray()
            pack.length = modelName.length
            pack.dataType = PackageClass.ROGDataType_String
        }
        return pack
    }

    /**
     * Acknowledges the end of initialization as a success Ack that replies to InitializationFinish
     * and carries no data.
     */
    fun initFinished(): PackageClass {
        val pack = PackageClass()
        pack.command = PackageClass.ROGCommand_Ack
        pack.replyCommand = PackageClass.ROGCommand_InitializationFinish
        pack.ackType = PackageClass.ROGAckType_Success
        pack.dataType = PackageClass.ROGDataType_WithoutData
        pack.length = 0
        return pack
    }

    fun disconnect(): PackageClass {
        val pack = PackageClass()
        pack.command = PackageClass.ROGCommand_Disconnect
        pack.dataType = PackageClass.ROGDataType_WithoutData
        pack.length = 0
        return pack
    }

    /**
     * Only the command is set here, so data type, length and payload keep PackageClass defaults;
     * this packet is resent every second by the monitor runnable.
     */
    fun monitor(): PackageClass {
        val pack = PackageClass()
        pack.command = PackageClass.ROGCommand_Monitor
        return pack
    }

    fun freeUpMemory(): PackageClass {
        val pack = PackageClass()
        pack.command = PackageClass.ROGCommand_FreeMemory
        pack.dataType = PackageClass.ROGDataType_WithoutData
        pack.length = 0
        return pack
    }

    /**
     * The enum ordinal is the value sent, so reordering ThrottleGearMode.Type constants changes
     * what the remote side receives.
     */
    fun powerModeEvent(type: ThrottleGearMode.Type): PackageClass {
        val pack = PackageClass()
        pack.command = PackageClass.ROGCommand_OperatingMode
        pack.dataType = PackageClass.ROGDataType_Integer
        pack.length = 4
        pack.sendData = PackageClass.intToByteArray(type.ordinal)
        return pack
    }

    /**
     * ACkey and Rog both send ROGCommand_ROGKey, and isEnable goes out as a 4-byte integer 1 or 0.
     * Because the when is used as a value over an enum, adding a PcKey.Type constant fails to
     * compile until it is mapped here.
     */
    fun keyEvent(type: PcKey.Type, isEnable: Boolean): PackageClass {
        // protocol command code of each PC key
        val cmd = when (type) {
            PcKey.Type.ACkey -> PackageClass.ROGCommand_ROGKey
            PcKey.Type.Rog -> PackageClass.ROGCommand_ROGKey
            PcKey.Type.Win -> PackageClass.ROGCommand_WinKey
            PcKey.Type.TouchPad -> PackageClass.ROGCommand_TouchPad
            PcKey.Type.Amplifier -> PackageClass.ROGCommand_ESSAmplifier
            PcKey.Type.OdControl -> PackageClass.ROGCommand_ODControl
        }
        val pack = PackageClass()
        pack.command = cmd
        pack.dataType = PackageClass.ROGDataType_Integer
        pack.length = 4
        pack.sendData = PackageClass.intToByteArray(if (isEnable) 1 else 0)
        return pack
    }

    /**
     * The mode is sent unchanged as a 4-byte integer, so its meaning is set by the caller and the
     * receiving side. Each AppConfig.Type needs an entry in the when below for the code to
     * compile.
     */
    fun appConfigEvent(type: AppConfig.Type, mode: Int): PackageClass {
        // protocol command code of each app config
        val cmd = when (type) {
            AppConfig.Type.GameFirst -> PackageClass.ROGCommand_GameFirst
            AppConfig.Type.GameVisual -> PackageClass.ROGCommand_GameVisual
            AppConfig.Type.SonicStudio -> PackageClass.ROGCommand_SonicStudio
            AppConfig.Type.SonicRadar -> PackageClass.ROGCommand_SonicRadar
        }
        val pack = PackageClass()
        pack.command = cmd
        pack.dataType = PackageClass.ROGDataType_Integer
        pack.length = 4
        pack.sendData = PackageClass.intToByteArray(mode)
        return pack
    }
}
