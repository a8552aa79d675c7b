/*
 * Builds the outgoing ROGPackage for each client request. Every method creates a fresh package and
 * sets its command code; where a value travels with it, the method also sets the data type,
 * payload length and payload bytes. Integer payloads are declared with length 4 and filled by
 * ROGPackage.intToByteArray. disconnect, freeUpMemory and initFinished use ROGDataType_WithoutData
 * with length 0. PackageHandlerThread calls init when it starts, monitor from its one-second
 * timer, and the remaining builders when a Commands object is queued.
 */
package com.teltario.rog.librogaccore.connection.cmds

import android.os.Build

import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig

import kotlin.text.Charsets

class PackageCommands {

    /**
     * step 1 : initialize connection
     */
    fun init(): ROGPackage {
        val rogp = ROGPackage()
        // ROGCommand_DeviceInformation (-1) is 0xFF as a byte, the same code the server echoes back
        // as replyCommand when it returns PC info.
        rogp.command = ROGPackage.ROGCommand_DeviceInformation
        val deviceName: String = Build.MODEL
        // If Build.MODEL is empty, the package goes out with only its command set: no payload,
        // length or data type. Otherwise length is the model's character count.
        if (deviceName.isNotEmpty()) {
            rogp.sendData = deviceName.toByteArray(Charsets.UTF_8)
            rogp.length = deviceName.length
            rogp.dataType = ROGPackage.ROGDataType_String
        }
        return rogp
    }

    /**
     * step 2 : notify client initialized successfully
     */
    fun initFinished(): ROGPackage {
        val rogp = ROGPackage()
        // An acknowledgement: command is Ack, and replyCommand names the step being acknowledged,
        // here sent with a success ack type and no payload.
        rogp.command = ROGPackage.ROGCommand_Ack
        rogp.replyCommand = ROGPackage.ROGCommand_InitializationFinish
        rogp.ackType = ROGPackage.ROGAckType_Success
        rogp.dataType = ROGPackage.ROGDataType_WithoutData
        rogp.length = 0
        return rogp
    }

    fun disconnect(): ROGPackage {
        val rogp = ROGPackage()
        // ROGCommand_Disconnect (-6) is 0xFA as a byte, the disconnect code that encode and
        // pushPackageToEncodeQueue check after sending.
        rogp.command = ROGPackage.ROGCommand_Disconnect
        rogp.dataType = ROGPackage.ROGDataType_WithoutData
        rogp.length = 0
        return rogp
    }

    /**
     * command 0xFE
     */
    fun monitor(): ROGPackage {
        val rogp = ROGPackage()
        // ROGCommand_Monitor (-2) is 0xFE as a byte; no data type or length is set, so the package
        // carries no payload.
        rogp.command = ROGPackage.ROGCommand_Monitor
        return rogp
    }

    fun setOperationMode(type: OperationMode.Type): ROGPackage {
        val rogp = ROGPackage()
        rogp.command = ROGPackage.ROGCommand_OperatingMode
        rogp.dataType = ROGPackage.ROGDataType_Integer
        rogp.length = 4
        // The wire value is the enum's ordinal, so reordering the OperationMode.Type constants
        // changes what the server receives.
        rogp.sendData = ROGPackage.intToByteArray(type.ordinal)
        return rogp
    }

    fun keyEvent(type: SystemConfig.Type, isEnable: Boolean): ROGPackage {
        // ACKey and RogKey both send the ROGKey command. Because this when is an exhaustive
        // expression, adding a SystemConfig.Type constant will not compile until it gets a branch
        // here.
        val command: Byte = when (type) {
            SystemConfig.Type.ACKey, SystemConfig.Type.RogKey -> ROGPackage.ROGCommand_ROGKey
            SystemConfig.Type.WinKey -> ROGPackage.ROGCommand_WinKey
            SystemConfig.Type.TouchPad -> ROGPackage.ROGCommand_TouchPad
            SystemConfig.Type.Amplifier -> ROGPackage.ROGCommand_ESSAmplifier
            SystemConfig.Type.OdControl -> ROGPackage.ROGCommand_ODControl
        }

        val rogp = ROGPackage()
        rogp.command = command
        rogp.dataType = ROGPackage.ROGDataType_Integer
        rogp.length = 4
        // The flag travels as a 4-byte integer, 1 for enabled and 0 for disabled.
        rogp.sendData = ROGPackage.intToByteArray(if (isEnable) 1 else 0)
        return rogp
    }

    fun appConfigEvent(type: AppConfig.Type, mode: Int): ROGPackage {
        // GameVisual and GameVisualNew send the same command. The mode is passed through
        // unchanged, so its meaning is set by the caller.
        val command: Byte = when (type) {
            AppConfig.Type.GameFirst -> ROGPackage.ROGCommand_GameFirst
            AppConfig.Type.GameVisualNew, AppConfig.Type.GameVisual -> ROGPackage.ROGCommand_GameVisual
            AppConfig.Type.SonicRadar -> ROGPackage.ROGCommand_SonicRadar
        }
        val rogp = ROGPackage()
        rogp.command = command
        rogp.dataType = ROGPackage.ROGDataType_Integer
        rogp.length = 4
        rogp.sendData = ROGPackage.intToByteArray(mode)
        return rogp
    }

    fun freeUpMemory(): ROGPackage {
        val rogp = ROGPackage()
        // ROGCommand_FreeMemory (-5) is 0xFB as a byte.
        rogp.command = ROGPackage.ROGCommand_FreeMemory
        rogp.dataType = ROGPackage.ROGDataType_WithoutData
        rogp.length = 0
        return rogp
    }
}
