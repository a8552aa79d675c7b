/*
 * Decodes acknowledgements and event packets for hearing-aid program, volume, gain and mute
 * commands, and passes the decoded values to the registered HearingAidModelCallback listeners.
 * processAckPacket maps each acknowledged command id to an operation and reports its status
 * through notifyOperationComplete. processEventPacket parses event payloads and sends access
 * program events on to handleAccessProgramEvent, which updates the HearingAidDeviceInfo singleton
 * and completes user tasks keyed by accessProgramUuid. The pending fields carry state from a
 * request to its ack: a pending config or name set is stored in the singleton only when that ack
 * reports status 0. Payloads too short to parse are reported with status 5 instead of being
 * decoded.
 */
package com.realsil.sdk.audioconnect.hearingaid;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.realsil.sdk.audioconnect.hearingaid.internal.HearingAidInfoCodec;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.GraphicEqConfiguration;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.WdrcPayloadGeneratorProxy;
import com.realsil.sdk.audioconnect.hearingaid.entity.ProgramConfigInfo;
import com.realsil.sdk.bbpro.core.transportlayer.AckPacket;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerPacket;
import com.realsil.sdk.bbpro.internal.ModelClient;
import com.realsil.sdk.core.bluetooth.utils.BluetoothUuid;
import com.realsil.sdk.core.logger.ZLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

public class HearingAidProgramClient extends ModelClient<HearingAidModelCallback> {

    /**
     * Keys passed to updateUserTasks: this one for raw payload acks, and accessProgramUuid for
     * access program events, so each completes the task waiting under the same key.
     */
    public static final UUID sendRawPayloadUuid = BluetoothUuid.fromShortValue(0x1001);
    public static final UUID accessProgramUuid = BluetoothUuid.fromShortValue(0x1002);

    /**
     * Public and mutable; the default comes from HearingAidConstants and can be replaced through
     * setSppPayloadMaxSize. Nothing in this class reads it besides its getter.
     */
    public int sppPayloadMaxSize = HearingAidConstants.SINGLE_SPP_PACKET_MAX_SIZE;
    public int customVendorDataSize = HearingAidConstants.CUSTOM_VENDOR_DATA_SIZE;

    /**
     * Only read in this class. It names the operation that the raw payload ack, the access program
     * ack and some failed events report to, so it must hold the operation in flight before that
     * packet arrives.
     */
    public int pendingOpcode;
    /**
     * Set before a raw payload is sent and consumed by the next raw payload ack, which clears it
     * whether or not the status was 0.
     */
    public ProgramConfigInfo pendingProgramConfig;

    /**
     * Applied to the device info only by a successful access program ack while pendingOpcode is
     * SET_PROGRAM_NAME; this class never clears it.
     */
    public SparseArray<String> pendingProgramNames;

    public HearingAidProgramClient(Context context) {
        super(context);
    }

    /**
     * Both vendor command and vendor event ids are reported as 0 by this client.
     */
    @Override
    public int getVendorCmd() {
        return 0;
    }

    @Override
    public int getVendorEvent() {
        return 0;
    }

    public final void setSppPayloadMaxSize(int sppPayloadMaxSize) {
        this.sppPayloadMaxSize = sppPayloadMaxSize;
    }

    public int getCustomVendorDataSize() {
        return customVendorDataSize;
    }

    /**
     * Returns the static configuration held by WdrcPayloadGeneratorProxy, so every instance of
     * this client sees the same object.
     */
    public GraphicEqConfiguration getGraphicEqConfiguration() {
        return WdrcPayloadGeneratorProxy.sConfiguration;
    }

    public int getSppPayloadMaxSize() {
        return sppPayloadMaxSize;
    }

    /**
     * The ack id selects the command and the ack status, kept here in a variable named opcode, is
     * passed unchanged to notifyOperationComplete; any non-zero status is also logged. Unknown ack
     * ids are ignored and the method returns true in every case.
     */
    @Override
    public boolean processAckPacket(AckPacket packet) {
        short ackId = packet.getToAckId();
        byte opcode = packet.getStatus();

        switch (ackId) {
            // CMD_SEND_RAW_PAYLOAD
            case 521: {
                if (opcode != 0x00) {
                    ZLogger.e(VDBG, "CMD_SEND_RAW_PAYLOAD ack error, opcode: " + opcode);
                }
                updateUserTasks(sendRawPayloadUuid, opcode);
                // The pending config is stored only when the ack status was 0, and it is cleared
                // after this ack so a later raw payload ack cannot store it again.
                if (pendingProgramConfig != null) {
                    if (opcode == 0x00) {
                        HearingAidDeviceInfo.getInstance().setProgramConfigInfo(pendingProgramConfig);
                    }
                    pendingProgramConfig = null;
                }
                // Completion is reported to pendingOpcode rather than a fixed operation, and
                // pendingOpcode is left unchanged here.
                notifyOperationComplete(pendingOpcode, opcode);
            }
            break;

            // CMD_DSP_DEBUG_SIGNAL_IN
            case 525: {
                if (opcode != 0x00) {
                    ZLogger.e(VDBG, "CMD_DSP_DEBUG_SIGNAL_IN ack error, opcode: " + opcode);
                }
                notifyOperationComplete(HearingAidConstants.Operation.SEND_DSP_DEBUG_SIGNAL_PARAMS, opcode);
            }
            break;

            // CMD_HA_ACCESS_PROGRAM
            case 8192: {
                if (opcode != 0x00) {
                    ZLogger.e(VDBG, "CMD_HA_ACCESS_PROGRAM ack error, opcode: " + opcode);
                }
                // Names are applied only when both the pending operation and a status of 0 match;
                // for any other pending operation this ack just reports completion.
                if (pendingOpcode == HearingAidConstants.Operation.SET_PROGRAM_NAME) {
                    if (opcode == 0x00 && pendingProgramNames != null) {
                        // ack with success, apply program name
                        HearingAidDeviceInfo.getInstance().setAllProgramName(pendingProgramNames);
                    }
                }
                notifyOperationComplete(pendingOpcode, opcode);
            }
            break;

            // CMD_HA_SPK_RESPONSE
            case 8193: {
                if (opcode != 0x00) {
                    ZLogger.e(VDBG, "CMD_HA_SPK_RESPONSE ack error, opcode: " + opcode);
                }
                notifyOperationComplete(HearingAidConstants.Operation.GET_VOLUME_SPEAK_RESPONSE, opcode);
            }
            break;

            // CMD_HA_UI_GAIN
            case 8194: {
                if (opcode != 0x00) {
                    ZLogger.e(VDBG, "CMD_HA_UI_GAIN ack error, opcode: " + opcode);
                }
                notifyOperationComplete(HearingAidConstants.Operation.GET_HA_UI_GAIN_INFO, opcode);
            }
            break;

            // CMD_HA_AUDIO_VOLUME
            case 8195: {
                if (opcode != 0x00) {
                    ZLogger.e(VDBG, "CMD_HA_AUDIO_VOLUME ack error, opcode: " + opcode);
                }
                notifyOperationComplete(HearingAidConstants.Operation.GET_AUDIO_PLAY_VOLUME_INFO, opcode);
            }
            break;

            // CMD_APT_VOLUME_MUTE_SET
            case 3143: {
                if (opcode != 0x00) {
                    ZLogger.e(VDBG, "CMD_APT_VOLUME_MUTE_SET ack error, opcode: " + opcode);
                }
                notifyOperationComplete(HearingAidConstants.Operation.SET_APT_VOLUME_MUTE_STATE, opcode);
            }
            break;

            // CMD_APT_VOLUME_MUTE_STATUS
            case 3144: {
                if (opcode != 0x00) {
                    ZLogger.e(VDBG, "CMD_APT_VOLUME_MUTE_STATUS ack error, opcode: " + opcode);
                }
                notifyOperationComplete(HearingAidConstants.Operation.GET_APT_VOLUME_MUTE_STATE, opcode);
            }
            break;

            default:
                break;
        }
        return true;
    }

    /**
     * Event packets use the same ids as their commands. Each case checks the payload length first:
     * a long enough payload is decoded and sent to every callback, and a short one is reported as
     * a failed operation with status 5. Unknown opcodes are ignored and true is returned.
     */
    @Override
    public boolean processEventPacket(TransportLayerPacket packet) {
        short opCode = packet.getOpcode();
        byte[] data = packet.getParameters();

        switch (opCode) {
            // audio volume event
            case 8195: {
                // Needs one path byte plus a 4-byte volume word, so at least 5 bytes.
                if (data == null || data.length < Byte.BYTES + Integer.BYTES) {
                    notifyOperationComplete(HearingAidConstants.Operation.GET_AUDIO_PLAY_VOLUME_INFO, (byte) 5);
                } else {
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    byte audioPlayPath = buffer.get(0);
                    // The volume word starts at offset 1 and is read little-endian.
                    int volume = buffer.getInt(Byte.BYTES);
                    // The low 16 bits are the left gain and the high 16 bits the right gain. For
                    // payload bytes 01 10 00 20 00, path is 1, volume is 0x00200010, left gain 16
                    // and right gain 32.
                    short leftGain = (short) (volume & 0xFFFF);
                    short rightGain = (short) ((volume & 0xFFFF0000) >> 16);

                    List<HearingAidModelCallback> callbacks = mCallbacks;
                    if (callbacks != null && callbacks.size() > 0) {
                        for (HearingAidModelCallback callback : mCallbacks) {
                            callback.onGetAudioPlayVolume(audioPlayPath, leftGain, rightGain);
                        }
                    }
                }
            }
            break;

            // access program event
            case 8192: {
                // The access program payload needs a sub-opcode byte plus at least one data byte,
                // which every case in handleAccessProgramEvent reads at index 1.
                if (data == null || data.length < 2) {
                    notifyOperationComplete(pendingOpcode, (byte) 5);
                } else {
                    handleAccessProgramEvent(data);
                }
            }
            break;

            // speaker response event
            case 8193: {
                if (data != null && data.length > 0) {
                    // The whole payload is handed to HearingAidInfoCodec, which builds the
                    // response array.
                    SparseIntArray responseArray = HearingAidInfoCodec.decodeSparseIntArray(data);
                    List<HearingAidModelCallback> callbacks = mCallbacks;
                    if (callbacks != null && callbacks.size() > 0) {
                        for (HearingAidModelCallback callback : mCallbacks) {
                            callback.onGetVolumeSpeakResponse(responseArray);
                        }
                    }
                } else {
                    notifyOperationComplete(HearingAidConstants.Operation.GET_VOLUME_SPEAK_RESPONSE, (byte) 5);
                }
            }
            break;

            // UI gain event
            case 8194: {
                if (data != null && data.length > 0) {
                    // The graphic EQ configuration is parsed from the gain payload and given to
                    // the callbacks; this does not replace the shared configuration returned by
                    // getGraphicEqConfiguration.
                    GraphicEqConfiguration configuration = HearingAidInfoCodec.parseGainInfo(data);
                    List<HearingAidModelCallback> callbacks = mCallbacks;
                    if (callbacks != null && callbacks.size() > 0) {
                        for (HearingAidModelCallback callback : mCallbacks) {
                            callback.onGetGraphicEqConfiguration(configuration);
                        }
                    }
                } else {
                    notifyOperationComplete(HearingAidConstants.Operation.GET_HA_UI_GAIN_INFO, (byte) 5);
                }
            }
            break;

            // Uses the same layout as the audio volume event: a path byte, then a little-endian
            // word with the left gain in its low half and the right gain in its high half. A short
            // payload here reports failure to pendingOpcode instead of a fixed operation.
            case 532: {
                if (data != null && data.length >= Byte.BYTES + Integer.BYTES) {
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    byte audioPlayPath = buffer.get(0);
                    int volume = buffer.getInt(Byte.BYTES);
                    short leftGain = (short) (volume & 0xFFFF);
                    short rightGain = (short) ((volume & 0xFFFF0000) >> 16);
                    List<HearingAidModelCallback> callbacks = mCallbacks;
                    if (callbacks != null && callbacks.size() > 0) {
                        for (HearingAidModelCallback callback : mCallbacks) {
                            callback.onGetAudioPlayVolume(audioPlayPath, leftGain, rightGain);
                        }
                    }
                } else {
                    notifyOperationComplete(pendingOpcode, (byte) 5);
                }
            }
            break;

            // APT volume mute status event
            case 3144: {
                // Needs at least two bytes: byte 0 is the left channel state and byte 1 the right.
                if (data != null && data.length > 1) {
                    byte leftChannelState = data[0];
                    byte rightChannelState = data[1];

                    List<HearingAidModelCallback> callbacks = mCallbacks;
                    if (callbacks != null && callbacks.size() > 0) {
                        for (HearingAidModelCallback callback : mCallbacks) {
                            callback.onGetAptVolumeMuteUnMuteState(leftChannelState, rightChannelState);
                        }
                    }
                } else {
                    notifyOperationComplete(HearingAidConstants.Operation.GET_APT_VOLUME_MUTE_STATE, (byte) 5);
                }
            }
            break;

            // APT volume mute set event
            case 3143: {
                // Same two-byte left and right layout as the mute status event, but reported
                // through onSetAptVolumeMuteUnMuteState.
                if (data != null && data.length > 1) {
                    byte leftChannelState = data[0];
                    byte rightChannelState = data[1];

                    List<HearingAidModelCallback> callbacks = mCallbacks;
                    if (callbacks != null && callbacks.size() > 0) {
                        for (HearingAidModelCallback callback : mCallbacks) {
                            callback.onSetAptVolumeMuteUnMuteState(leftChannelState, rightChannelState);
                        }
                    }
                } else {
                    notifyOperationComplete(HearingAidConstants.Operation.SET_APT_VOLUME_MUTE_STATE, (byte) 5);
                }
            }
            break;

            default:
                break;
        }

        return true;
    }

    public void setCustomVendorDataSize(int customVendorDataSize) {
        this.customVendorDataSize = customVendorDataSize;
    }

    /**
     * A null config is logged and ignored, so the previous shared configuration stays in place.
     * Otherwise the band count is stored in the device info before the proxy takes the new
     * configuration.
     */
    public void setGraphicEqConfiguration(GraphicEqConfiguration config) {
        if (config != null) {
            HearingAidDeviceInfo.getInstance().setGraphicEqBandNum(config.getEqChannelNumber());
            WdrcPayloadGeneratorProxy.setGraphicEqConfiguration(config);
        } else {
            ZLogger.e("input graphic eq config can not be null");
        }
    }

    /**
     * Byte 0 selects the program sub-operation and the bytes after it are its payload. Cases that
     * read only data[1] rely on the caller having checked that at least 2 bytes are present. The
     * object reads and the reset report complete the user task under accessProgramUuid: status 0
     * on success and 5 on failure.
     */
    public final void handleAccessProgramEvent(byte[] data) {
        byte nextOpcode = data[0];
        ZLogger.w("receive access program event, opcode: " + nextOpcode);
        switch (nextOpcode) {
            // number of programs supported by the device
            case HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_NUM: {
                // The device reports the program count as a single byte at index 1.
                byte mProgamNum = data[1];
                HearingAidDeviceInfo.getInstance().setDeviceSupportProgramNum(mProgamNum);
                List<HearingAidModelCallback> callbacks = mCallbacks;
                if (callbacks != null && callbacks.size() > 0) {
                    for (HearingAidModelCallback callback : mCallbacks) {
                        callback.onGetDeviceSupportProgramNum(mProgamNum);
                    }
                }
            }
            break;

            // current program id
            case HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_ID: {
                byte mCurrentProgramId = data[1];
                HearingAidDeviceInfo.getInstance().setCurrentProgramId(mCurrentProgramId);
                List<HearingAidModelCallback> callbacks = mCallbacks;
                if (callbacks != null && callbacks.size() > 0) {
                    for (HearingAidModelCallback callback : mCallbacks) {
                        callback.onGetCurrentProgramID(mCurrentProgramId);
                    }
                }
            }
            break;

            // all program names: 2-byte little-endian size followed by the name data
            case HearingAidConstants.ProgramSubOpcode.GET_ALL_PROGRAM_OBJECT: {
                // Index 0 is the sub-opcode and indices 1 and 2 hold the size, so fewer than 3
                // bytes cannot hold a header. The break leaves the switch without calling any
                // callback.
                if (data.length < 3) {
                    updateUserTasks(accessProgramUuid, (byte) 5);
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(data);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // The size is read as an unsigned 16-bit little-endian value at offset 1; bytes 0A
                // 00 give 10, and bytes FF FF give 65535 instead of -1.
                int programNameDataSize = buffer.getShort(1) & 0xFFFF;
                ZLogger.w("nameDataSize: " + programNameDataSize);
                // The declared size must fit in the bytes after the 3-byte header. For example, a
                // 12-byte packet allows at most 9 name bytes, and a larger size fails the task
                // with status 5 instead of copying past the end.
                if (programNameDataSize > data.length - 3) {
                    updateUserTasks(accessProgramUuid, (byte) 5);
                    break;
                }
                byte[] programNameData = new byte[programNameDataSize];
                System.arraycopy(data, 3, programNameData, 0, programNameDataSize);
                SparseArray<String> names = HearingAidInfoCodec.decodeProgramNames(programNameData);
                // Names are written both into the current config object, if any, and into the device info,
                // so both views agree after a full name read.
                ProgramConfigInfo currentConfig = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
                if (currentConfig != null) {
                    currentConfig.setAllProgramName(names);
                }
                ZLogger.w("new program name: " + names);
                HearingAidDeviceInfo.getInstance().setAllProgramName(names);
                // The user task completes before the callbacks run, so a waiting caller and the
                // listeners see the same stored names.
                updateUserTasks(accessProgramUuid, (byte) 0);
                List<HearingAidModelCallback> callbacks = mCallbacks;
                if (callbacks != null && callbacks.size() > 0) {
                    for (HearingAidModelCallback callback : mCallbacks) {
                        callback.onGetAllProgramName(names);
                    }
                }
            }
            break;

            // app tool data: 2-byte little-endian size followed by the config data
            case HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_OBJECT: {
                // Same 3-byte header rule as the program name read: sub-opcode, then a 2-byte
                // size.
                if (data.length < 3) {
                    updateUserTasks(accessProgramUuid, (byte) 5);
                    break;
                }
                ByteBuffer buffer = ByteBuffer.wrap(data);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                int dataSize = buffer.getShort(1) & 0xFFFF;
                // A declared size larger than the bytes after the header fails the task without
                // parsing anything.
                if (dataSize > data.length - 3) {
                    updateUserTasks(accessProgramUuid, (byte) 5);
                    break;
                }
                byte[] raw = new byte[dataSize];
                System.arraycopy(data, 3, raw, 0, dataSize);
                ZLogger.w("AppTooData size: " + dataSize);
                // The parsed size is recorded on ProgramConfigInfo before the payload is parsed.
                ProgramConfigInfo.updateAppToolDataSize(dataSize);
                ProgramConfigInfo config = ProgramConfigInfo.parsingConfigInfo(raw);
                // Names read earlier are copied onto the new config, because this payload is
                // parsed without them.
                if (config != null) {
                    config.setAllProgramName(HearingAidDeviceInfo.getInstance().getAllProgramName());
                }
                // The result is stored and passed to callbacks even when parsing returned null,
                // which replaces any config stored earlier.
                HearingAidDeviceInfo.getInstance().setProgramConfigInfo(config);
                updateUserTasks(accessProgramUuid, (byte) 0);
                List<HearingAidModelCallback> callbacks = mCallbacks;
                if (callbacks != null && callbacks.size() > 0) {
                    for (HearingAidModelCallback callback : mCallbacks) {
                        callback.onGetProgramConfigInfo(config);
                    }
                }
            }
            break;

            // program id changed report
            case HearingAidConstants.ProgramSubOpcode.SET_PROGRAM_ID: {
                // Unlike the program id read, this report calls onProgramIdChangedReport; both
                // paths store the id in the device info first.
                byte programId = data[1];

                HearingAidDeviceInfo.getInstance().setCurrentProgramId(programId);
                List<HearingAidModelCallback> callbacks = mCallbacks;
                if (callbacks != null && callbacks.size() > 0) {
                    for (HearingAidModelCallback callback : mCallbacks) {
                        callback.onProgramIdChangedReport(programId);
                    }
                }
            }
            break;

            // system reset report, status 0x01 means success
            case HearingAidConstants.ProgramSubOpcode.RESET_CURRENT_PROGRAM_OBJECT: {
                byte status = data[1];
                // In this report a status byte of 0x01 is success and is turned into status 0 for
                // the user task. Any other value is reported as status 5.
                if (status == 0x01) {
                    updateUserTasks(accessProgramUuid, (byte) 0);
                } else {
                    updateUserTasks(accessProgramUuid, (byte) 5);
                }
            }
            break;

            default:
                break;
        }
    }

}
