/*
 * Builds and sends vendor commands that read and change a hearing-aid device's programs, EQ slot,
 * volume, mute state and sound-effect parameters. Most effect setters clone the cached
 * ProgramConfigInfo from HearingAidDeviceInfo and change only the clone. They pack it through the
 * algorithm payload generators into a 1024-byte buffer and record it in pendingProgramConfig.
 * sendSegmentedPayload then splits the buffer into packets, and sendVendorPacket gives each one a
 * 5-byte header. Program commands go through sendProgramCommand, which sets pendingOpcode from the
 * sub-opcode. The two reset operations run as UserTasks that send one command at a time, wait for
 * each to finish, and report through mCallbacks.
 */
package com.realsil.sdk.audioconnect.hearingaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.realsil.sdk.audioconnect.hearingaid.algorithm.BeamformingEffect;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.DeHowling;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.FeedbackCancellation;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.H2dParamGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.ImpulseNoiseReduction;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.NoiseReductionEffect;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.OwnVoiceReduction;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.SoundEffect;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type11PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type12PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type13PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type3PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type4PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type5PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type6PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.Type9PayloadGenerator;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.WdrcPayloadGeneratorProxy;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.WindNoiseReduction;
import com.realsil.sdk.audioconnect.hearingaid.entity.ProgramConfigInfo;
import com.realsil.sdk.audioconnect.hearingaid.internal.HearingAidInfoCodec;
import com.realsil.sdk.bbpro.core.BeeError;
import com.realsil.sdk.bbpro.core.transportlayer.Command;
import com.realsil.sdk.bbpro.equalizer.GetEqEntryIndexReq;
import com.realsil.sdk.bbpro.equalizer.SetEqEntryIndexReq;
import com.realsil.sdk.bbpro.internal.ModelClient;
import com.realsil.sdk.bbpro.internal.UserTask;
import com.realsil.sdk.core.logger.ZLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * pendingOpcode, pendingProgramConfig, pendingProgramNames, customVendorDataSize,
 * sppPayloadMaxSize, mCallbacks, sendVendorData and the task helpers are not declared in this
 * class, so they are inherited through HearingAidProgramClient; every send method here ends in
 * sendVendorData.
 */
public class HearingAidModelClient extends HearingAidProgramClient {

    /**
     * Marked volatile so that the double-checked locking in initialize publishes a fully
     * constructed client to threads that read it without the lock.
     */
    public static volatile HearingAidModelClient instance;


    public HearingAidModelClient(Context context) {
        super(context);

    }

    /**
     * Static forwarder used by the anonymous task in resetProgramConfigInfo to report a failed
     * step, with the outer client passed in.
     */
    public static void notifyOperationComplete(HearingAidModelClient client) {
        client.dispatchOperationComplete();
    }

    /**
     * Does not create the client: before initialize has run it logs a warning and returns null, so
     * callers must run initialize first.
     */
    public static HearingAidModelClient getInstance() {
        if (instance == null) {
            ZLogger.w("please call setup(Context, BeeProManager) first");
        }

        return instance;
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the client exists, and the
     * inner test stops two racing threads from each creating one. Only the first call's
     * application context is kept; later calls do nothing.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (HearingAidModelClient.class) {
                if (instance == null) {
                    instance = new HearingAidModelClient(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * 请求获取当前听声模式下的EQ索引
     *
     * @return BeeError
     */
    public BeeError getAudioEqIndex() {
        // A listening-mode state of 2 selects EQ slot index 2, and every other state selects 0.
        // The first builder argument is always 0.
        int listeningModeState = getVendorDeviceInfo().getListeningModeState();
        int audioIndex;
        if (listeningModeState == 2) {
            audioIndex = 2;
        } else {
            audioIndex = 0;
        }

        GetEqEntryIndexReq getEqEntryIndexReq = new GetEqEntryIndexReq.Builder(
                0, audioIndex).build();

        // Returns only the result of sending the request; the EQ index itself is not part of the
        // return value.
        return getVendorClient().getEqModelClient().getEqEntryIndex(getEqEntryIndexReq);
    }

    /**
     * 设置当前听声模式下的EQ索引
     *
     * @param index EQ索引
     * @return BeeError
     */
    public BeeError setAudioEqIndex(int index) {
        // Uses the same mode-to-slot mapping as getAudioEqIndex, so a set writes the slot that a
        // get in the same mode reads.
        int listeningModeState = getVendorDeviceInfo().getListeningModeState();
        int audioIndex;
        if (listeningModeState == 2) {
            audioIndex = 2;
        } else {
            audioIndex = 0;
        }

        SetEqEntryIndexReq setEqEntryIndexReq = new SetEqEntryIndexReq.Builder(
                0, audioIndex, index
        ).build();

        return getVendorClient().getEqModelClient().setEqEntryIndex(setEqEntryIndexReq);
    }

    /**
     * 获取听声模式
     */
    public BeeError getListeningMode() {
        return getVendorClient().getVendorClient().queryListeningModeStatus();
    }

    /**
     * 获取设备中存储的Graphic EQ配置
     *
     * @return BeeError
     */
    public BeeError getGraphicEqConfigurationStoreInDevice() {
        // The packet id and the event id are the same value; writeType 2 pairs with a nonzero
        // event id, as the mapping in sendDebugCommand shows.
        return sendVendorData(new Command.Builder().writeType(2).packet((short) 8194, null)
                .eventId((short) 8194).build());
    }

    /**
     * 获取APT音量静音状态
     *
     * @return BeeError
     */
    public BeeError getAptVolumeMuteState() {
        return sendVendorData(new Command.Builder().writeType(2).packet((short) 3144, null)
                .eventId((short) 3144).build());
    }

    public BeeError getVolumeSpeakResponse(int type) {
        // The int type is cast to a byte, so only its low 8 bits are sent; for example, 257 goes
        // out as 1.
        return sendVendorData(new Command.Builder().writeType(2).packet((short) 8193, new byte[]{(byte) type})
                .eventId((short) 8193).build());
    }

    public BeeError setAptVolumeMuteState(int type, int state) {
        // Two-byte payload: the type first, then the state, each cut to its low 8 bits.
        return sendVendorData(new Command.Builder().writeType(2).packet((short) 3143, new byte[]{
                (byte) type,
                (byte) state
        }).eventId((short) 3143).build());
    }

    public BeeError sendDebugCommand(short packet, short eventId, byte[] data) {
        int writeType;
        // An event id of 0 selects writeType 1, and any other id selects writeType 2. The packet
        // id and data are passed through unchanged, and null data is handed to the builder as is.
        if (eventId == 0) {
            writeType = 1;
        } else {
            writeType = 2;
        }

        return sendVendorData(new Command.Builder().writeType(writeType).packet(packet, data)
                .eventId(eventId).build());
    }

    public BeeError sendDspDebugSignalParams(int id, int width, int height, int type) {
        // Packs four ints little-endian at offsets 0, 4, 8 and 12; for example, id 1 gives bytes
        // 01 00 00 00 at the start.
        byte[] data = new byte[16];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(0, id);
        byteBuffer.putInt(4, width);
        byteBuffer.putInt(8, height);
        byteBuffer.putInt(12, type);

        // Records the operation in pendingOpcode before the write. This packet is sent with
        // writeType 1 and no event id.
        pendingOpcode = HearingAidConstants.Operation.SEND_DSP_DEBUG_SIGNAL_PARAMS;

        return sendVendorData(new Command.Builder().writeType(1).packet((short) 525, data).build());
    }

    public BeeError getDeviceSupportedProgramNum() {
        // Sends only the one-byte sub-opcode, because null data makes sendProgramCommand send no
        // payload bytes.
        return sendProgramCommand(HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_NUM, null);
    }

    public BeeError getAllProgramName() {
        // The payload names the object type to read for every program; setProgramName sends the
        // same type byte when it writes names back.
        return sendProgramCommand(HearingAidConstants.ProgramSubOpcode.GET_ALL_PROGRAM_OBJECT, new byte[]{HearingAidConstants.ProgramObjectType.HA_PROG_OBJ_NAME});
    }

    public BeeError getCurrentProgramId() {
        return sendProgramCommand(HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_ID, null);
    }

    public BeeError getProgramConfigInfo(byte programId) {
        // The payload is the program id followed by the tool-data object type, so the command body
        // is [GET_PROGRAM_OBJECT, programId, HA_PROG_OBJ_TOOL_DATA].
        return sendProgramCommand(HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_OBJECT, new byte[]{programId, HearingAidConstants.ProgramObjectType.HA_PROG_OBJ_TOOL_DATA});
    }

    public BeeError setProgramName(byte programId, String name) {
        // TextUtils.isEmpty covers both null and "", and either one returns error code 48 without
        // sending anything.
        if (TextUtils.isEmpty(name)) {
            ZLogger.e("set program name can not be null");
            return new BeeError(48);
        }

        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // The limit applies to UTF-8 bytes, not characters, so a character that encodes to three
        // bytes uses three bytes of the limit.
        if (nameBytes.length > HearingAidConstants.PROGRAM_NAME_MAX_BYTE_SIZE) {
            ZLogger.e("input program name is too long");
            return new BeeError(48);
        }

        // The command writes the names of all programs at once, so the full cached set is copied
        // and only one entry is changed. With no cache, a new empty map is used, so the request
        // carries just this one name.
        SparseArray<String> allProgramName = HearingAidDeviceInfo.getInstance().getAllProgramName();
        if (allProgramName == null) {
            allProgramName = new SparseArray<>();
        } else {
            allProgramName = allProgramName.clone();//避免修改设备信息中的数据
        }

        // The byte id widens to an int key, and an existing name under the same id is replaced
        // rather than added twice.
        allProgramName.put(programId, name);
        // Keeps the merged name set with the pending request; the cached set in
        // HearingAidDeviceInfo is not changed here.
        this.pendingProgramNames = allProgramName;
        byte[] data = HearingAidInfoCodec.encodeProgramNames(allProgramName);

        byte[] payload = new byte[data.length + 1];
        // The leading object type matches the one getAllProgramName sends.
        payload[0] = HearingAidConstants.ProgramObjectType.HA_PROG_OBJ_NAME;
        System.arraycopy(data, 0, payload, 1, data.length);

        return sendProgramCommand(HearingAidConstants.ProgramSubOpcode.SET_ALL_PROGRAM_OBJECT, payload);
    }

    public BeeError setCurrentProgramId(byte programId) {
        // SET_PROGRAM_ID is one of the sub-opcodes that sendProgramCommand sends with writeType 1.
        return sendProgramCommand(HearingAidConstants.ProgramSubOpcode.SET_PROGRAM_ID, new byte[]{programId});
    }

    /**
     * 请求获取当前设备的音量
     *
     * @return BeeError
     */
    public BeeError getAudioPlayVolume() {
        // The generator supplies the whole request body, and its full length is passed as the data
        // size, so nothing else is appended.
        byte[] rawData = H2dParamGenerator.native_generate_h2d_volume_request_data();
        return sendSegmentedPayload(HearingAidConstants.Operation.GET_AUDIO_PLAY_VOLUME,
                rawData, rawData.length, (byte) 2);
    }

    /**
     * 请求获取当前设备的音量信息
     *
     * @return BeeError
     */
    public BeeError getAudioPlayVolume(int type) {
        // Unlike the no-argument overload, this sends a one-byte type as a plain eventId command
        // rather than a segmented payload.
        return sendVendorData(new Command.Builder().writeType(2).packet((short) 8195, new byte[]{(byte) type})
                .eventId((short) 8195).build());
    }

    public BeeError getBudInfo() {
        return getVendorClient().getVendorClient().getBudInfo();
    }

    public BeeError setListeningMode(byte mode) {
        return getVendorClient().getVendorClient().setListeningMode(mode);
    }

    /**
     * 自定义发送原始数据，无需手动计算加上payload头部数据大小
     */
    public BeeError sendCustomVendorData(byte[] rawData, boolean isH2d) {
        // Uses header length 0 and the SEND_CUSTOM_VENDOR_DATA operation; the isH2d flag still
        // chooses which generator wraps the data.
        return sendCustomVendorData(rawData, isH2d, 0, HearingAidConstants.Operation.SEND_CUSTOM_VENDOR_DATA);
    }

    /**
     * @param rawData   自定义数据
     * @param isH2d     是否为h2d协议处理
     * @param headerLen 传给h2d载荷生成的参数，非h2d时为0
     * @param eventId   发送时使用的操作码
     */
    public BeeError sendCustomVendorData(byte[] rawData, boolean isH2d, int headerLen, int eventId) {
        int realDataLen;
        // The output buffer is sized by the inherited customVendorDataSize. The generator fills it
        // and returns the number of bytes it used, and only that many bytes are segmented and
        // sent.
        byte[] customVendorData = new byte[customVendorDataSize];
        if (isH2d) {
            // headerLen is used only on the h2d path: setDeHowlingParam passes 9 and
            // setFeedbackCancellationParam passes 13 here.
            realDataLen = H2dParamGenerator.native_generate_h2d_payload_data(rawData,
                    headerLen, customVendorData);
            ZLogger.w("send h2d_cmd test data, len: " + realDataLen);
        } else {
            realDataLen = H2dParamGenerator.native_generate_vendor_payload_data(rawData,
                    customVendorData);
            ZLogger.w("send vendor test data, len: " + realDataLen);
        }

        return sendSegmentedPayload(eventId, customVendorData, realDataLen, (byte) 2);
    }

    /**
     * Overwrite current program parameters with default value. Steps:
     * 1. Delete current program param configuration.
     * 2. re-read program's scenario name.
     * 3. re-read program param value of current scenario and sync to local
     */
    public BeeError resetCurrentProgram() {
        // The task is created with accessProgramUuid, and execute returns its result at once; the
        // three steps below run later inside the task's run method.
        return execute(
                new UserTask(0, HearingAidProgramClient.accessProgramUuid) {

                    @Override
                    public void run() {
                        super.run();
                        ZLogger.w("reset program param ...");
                        // The steps run strictly in order: open a sub-task, send the command,
                        // block in waitTaskComplete, then read getTaskStatus. A later command is
                        // sent only after the earlier one finishes with status 0.
                        startSubTask(false);
                        BeeError beeError = sendProgramCommand(HearingAidConstants.ProgramSubOpcode.RESET_CURRENT_PROGRAM_OBJECT, null);
                        // If the send itself fails, the opened sub-task is stopped and the task
                        // ends without any callback. A nonzero task status instead reports
                        // onResetCompleted(false, null).
                        if (beeError.code != 0) {
                            stopSubTask();
                            ZLogger.w("reset program param fail, reset cmd err");
                            return;
                        }

                        waitTaskComplete();
                        if (getTaskStatus() != 0) {
                            if (mCallbacks != null && mCallbacks.size() > 0) {
                                for (HearingAidModelCallback mCallback : mCallbacks) {
                                    mCallback.onResetCompleted(false, null);
                                }
                            }

                            return;
                        }

                        ZLogger.w(ModelClient.DBG, "re-get all program's scenario name");
                        startSubTask(false);
                        beeError = getAllProgramName();
                        if (beeError.code != 0) {
                            stopSubTask();
                            ZLogger.w("reset program param fail, re-get scenario name fail");
                            return;
                        }

                        waitTaskComplete();
                        if (getTaskStatus() != 0) {
                            if (mCallbacks != null && mCallbacks.size() > 0) {
                                for (HearingAidModelCallback mCallback : mCallbacks) {
                                    mCallback.onResetCompleted(false, null);
                                }
                            }

                            return;
                        }

                        ZLogger.w(ModelClient.DBG, "re-get program config info of current scenario");
                        startSubTask(false);
                        // The program id is read from the cache when this step starts, so the
                        // config fetched belongs to whatever program the cache holds as current at
                        // that moment.
                        beeError = getProgramConfigInfo(HearingAidDeviceInfo.getInstance().getCurrentProgramID());
                        if (beeError.code != 0) {
                            stopSubTask();
                            ZLogger.w("reset program param fail, re-get program config fail");
                            return;
                        }

                        waitTaskComplete();
                        if (getTaskStatus() != 0) {
                            if (mCallbacks != null && mCallbacks.size() > 0) {
                                for (HearingAidModelCallback mCallback : mCallbacks) {
                                    mCallback.onResetCompleted(false, null);
                                }
                            }

                            return;
                        }

                        // Only the success path removes the task here, before the callbacks run.
                        // The callbacks receive the cached ProgramConfigInfo as it stands after
                        // the third step.
                        HearingAidModelClient.this.removeTask(this);
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (HearingAidModelCallback mCallback : mCallbacks) {
                                mCallback.onResetCompleted(true, HearingAidDeviceInfo.getInstance().getProgramConfigInfo());
                            }
                        }

                    }
                }
        );
    }

    public BeeError resetProgramConfigInfo(ProgramConfigInfo srcCfgInfo) {
        // A null config returns code 48 right away, before any task is queued.
        if (srcCfgInfo == null) {
            ZLogger.e("input config info can not be null");
            return new BeeError(48);
        }

        final ProgramConfigInfo finalConfig = srcCfgInfo;
        // Applies four groups one after another: EQ with volume and balance, noise reduction,
        // own-voice processing, then beam-forming. Each step waits for the previous one to finish.
        return execute(
                new UserTask(0, HearingAidProgramClient.sendRawPayloadUuid) {

                    @Override
                    public void run() {
                        super.run();
                        ZLogger.v(ModelClient.DBG, "reset eq, volume, balance");
                        int[] leftParam = finalConfig.getLeftParam();
                        int[] rightParam = finalConfig.getRightParam();
                        int leftVolume = finalConfig.getLeftVolume();
                        int rightVolume = finalConfig.getRightVolume();
                        int balance = finalConfig.getBalance();
                        startSubTask(false);
                        // setEqVolumeBalanceParam checks its own ranges; a volume of 101 in the
                        // source config, for example, returns code 48 and ends the task through
                        // this branch.
                        if (setEqVolumeBalanceParam(leftParam, rightParam,
                                leftVolume, rightVolume, balance).code != 0) {
                            stopSubTask();
                            ZLogger.w("reset eq, volume, balance failed");
                            return;
                        }

                        waitTaskComplete();
                        // A failed step status reports through dispatchOperationComplete, which
                        // always sends the same operation and status byte whichever step failed,
                        // and stops the remaining steps.
                        if (getTaskStatus() != 0) {
                            HearingAidModelClient.notifyOperationComplete(HearingAidModelClient.this);
                            return;
                        }

                        ZLogger.v(ModelClient.DBG, "reset nr effect");
                        startSubTask(false);
                        // Each setter starts from a fresh clone of the cached config and swaps in
                        // one group, so a later step includes earlier groups only as far as the
                        // cache holds them by then.
                        NoiseReductionEffect nrEffect = finalConfig.getNrEffect();
                        if (setNoiseReductionParam(nrEffect).code != 0) {
                            stopSubTask();
                            ZLogger.w("reset nr effect failed");
                            return;
                        }

                        waitTaskComplete();
                        if (getTaskStatus() != 0) {
                            HearingAidModelClient.notifyOperationComplete(HearingAidModelClient.this);
                            return;
                        }

                        ZLogger.v(ModelClient.DBG, "reset ovp param");
                        startSubTask(false);
                        OwnVoiceReduction ovp = finalConfig.getOvp();
                        if (setOwnVoiceProcessingParam(ovp).code != 0) {
                            stopSubTask();
                            ZLogger.w("reset ovp param failed");
                            return;
                        }

                        waitTaskComplete();
                        if (getTaskStatus() != 0) {
                            HearingAidModelClient.notifyOperationComplete(HearingAidModelClient.this);
                            return;
                        }

                        ZLogger.v(ModelClient.DBG, "reset beam-forming param");
                        startSubTask(false);
                        BeamformingEffect bfEffect = finalConfig.getBfEffect();
                        if (setBeamformingEffectParam(bfEffect).code != 0) {
                            stopSubTask();
                            ZLogger.w("reset beam-forming failed");
                            return;
                        }

                        waitTaskComplete();
                        if (getTaskStatus() != 0) {
                            HearingAidModelClient.notifyOperationComplete(HearingAidModelClient.this);
                            return;
                        }

                        // Callbacks receive the caller's source config, not a value read back from
                        // the device, and the task is removed after they run.
                        notifyProgramConfigInfoUpdated(finalConfig);
                        HearingAidModelClient.this.removeTask(this);
                    }
                }
        );
    }

    public BeeError setEnvironmentVolumeParam(int volume, int type) {
        // Volume must be in 0..100 and type in 0..2: 0 sets the left ear, 1 the right, 2 both. For
        // example, type 2 with volume 40 sets both ears to 40.
        if (volume < 0 || volume > 100) {
            ZLogger.e("invalid volume value");
            return new BeeError(48);
        }

        if (type < 0 || type > 2) {
            ZLogger.e("invalid set type");
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        if (type == 0) {
            oCfg.setLeftVolume(volume);
        } else if (type == 1) {
            oCfg.setRightVolume(volume);
        } else {
            oCfg.setLeftVolume(volume);
            oCfg.setRightVolume(volume);
        }

        // The whole effect block is rebuilt from the changed clone, so EQ, gain mode and balance
        // are sent again with their cached values.
        return sendEffectParams(oCfg, HearingAidConstants.Operation.SET_ENVIRONMENT_VOLUME);
    }

    public BeeError setBalanceParam(int balance) {
        // Balance is sent as-is for the left ear and as 100 - balance for the right; for example,
        // 30 gives left 30 and right 70.
        if (balance < 0 || balance > 100) {
            ZLogger.e("invalid balance value");
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.setBalance(balance);

        return sendEffectParams(oCfg, HearingAidConstants.Operation.SET_BALANCE_VALUE);
    }

    public BeeError setGraphicEqGainMode(int gainMode) {
        // Only gain modes 0, 1 and 2 are accepted; any other value returns code 48 before the
        // cache is read.
        if (gainMode != 0 &&
                gainMode != 1 &&
                gainMode != 2) {
            ZLogger.e("set graphic eq gain mode failed, invalid value: " + gainMode);
            return new BeeError(48);
        }

        ZLogger.d("set graphic eq gain mode: " + gainMode);

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.setGainMode(gainMode);

        return sendEffectParams(oCfg, HearingAidConstants.Operation.SET_GRAPHIC_EQ_GAIN_MODE);
    }

    /**
     * 用来同时设置左右耳的eq、volume、balance值
     *
     * @param leftEqParam  左耳EQ参数，长度需与右耳一致
     * @param rightEqParam 右耳EQ参数，长度需与左耳一致
     * @param leftVolume   左耳volume值，范围0～100
     * @param rightVolume  右耳volume值，范围0～100
     * @param balanceValue 平衡参数值，取值范围限制为: 0-100
     */
    public BeeError setEqVolumeBalanceParam(int[] leftEqParam,
                                            int[] rightEqParam,
                                            int leftVolume, int rightVolume, int balanceValue) {
        // Checks run in order: null arrays, empty arrays, unequal lengths, then the two volumes
        // and the balance, each against 0..100. The EQ values themselves are not range-checked
        // here.
        if (leftEqParam == null || rightEqParam == null) {
            ZLogger.e("The input left or right ear parameter cannot be null");
            return new BeeError(48);
        }

        if (leftEqParam.length == 0 || rightEqParam.length == 0) {
            ZLogger.e("The length of the input left ear or right ear parameter cannot be 0");
            return new BeeError(48);
        }

        if (leftEqParam.length != rightEqParam.length) {
            ZLogger.e("The length of the left and right ear parameters must be equal");
            return new BeeError(48);
        }

        if (leftVolume < 0 ||
                leftVolume > 100) {
            ZLogger.e("invalid left volume value");
            return new BeeError(48);
        }

        if (rightVolume < 0 ||
                rightVolume > 100) {
            ZLogger.e("invalid right volume value");
            return new BeeError(48);
        }

        if (balanceValue < 0 || balanceValue > 100) {
            ZLogger.e("invalid balance value");
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.setLeftParam(leftEqParam);
        oCfg.setRightParam(rightEqParam);
        oCfg.setLeftVolume(leftVolume);
        oCfg.setRightVolume(rightVolume);
        oCfg.setBalance(balanceValue);
        // The band count follows the array length, so eight values per ear give eight bands.
        oCfg.setBandNum(leftEqParam.length);

        return sendEffectParams(oCfg, HearingAidConstants.Operation.SET_EQ_VOLUME_BALANCE);
    }

    /**
     * 用来设置Graphic EQ的左耳或者右耳Eq值
     *
     * @param eqParam 左耳/右耳EQ参数，取值范围限制为: 0-100
     * @param type    类型, 0: 左耳, 1: 右耳
     */
    public BeeError setGraphicEqParam(int[] eqParam, int type) {
        if (eqParam == null) {
            ZLogger.e("The input eq param cannot be null");
            return new BeeError(48);
        }

        if (eqParam.length == 0) {
            ZLogger.e("The length of the eq param cannot be 0");
            return new BeeError(48);
        }

        if (type < 0 || type > 1) {
            ZLogger.e("invalid set type");
            return new BeeError(48);
        }

        // Stops at the first value outside 0..100 and logs its index; for example, {50, 120} fails
        // on index 1 and sends nothing.
        for (int i = 0; i < eqParam.length; i++) {
            int eqV = eqParam[i];
            if (eqV < 0 || eqV > 100) {
                ZLogger.e("invalid eq level value: eqLevel[" + i + "] = " + eqV);
                return new BeeError(48);
            }
        }

        int curLen = eqParam.length;
        ZLogger.w("current eq param len: " + curLen);

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        /*
         限制双耳EQ参数长度一致，无论实际上设置单耳EQ参数还是双耳EQ参数
         如果另一耳EQ参数不存在或长度不等，则另一耳EQ参数会被清空
         */
        if (type == 0) {
            // For example, setting 6 left bands while the right ear has 8 replaces the right ear
            // with six zeros, but a right ear that already has 6 bands is kept.
            int[] rightParam = oCfg.getRightParam();
            if (rightParam == null) {
                rightParam = new int[curLen];
                ZLogger.w("right ear eq parma has not been create, create it");
            } else if (rightParam.length != curLen) {
                rightParam = new int[curLen];
                ZLogger.w("right ear eq parma length is different with left, clear it");
            }

            oCfg.setLeftParam(eqParam);
            oCfg.setRightParam(rightParam);
        } else {
            int[] leftParam = oCfg.getLeftParam();
            if (leftParam == null) {
                leftParam = new int[curLen];
                ZLogger.w("left ear eq parma has not been create, create it");
            } else if (leftParam.length != curLen) {
                leftParam = new int[curLen];
                ZLogger.w("left ear eq parma length is different with right, clear it");
            }

            oCfg.setLeftParam(leftParam);
            oCfg.setRightParam(eqParam);
        }

        // The band count always equals the length of the array just set, which now also matches
        // the other ear.
        oCfg.setBandNum(curLen);

        return sendEffectParams(oCfg, HearingAidConstants.Operation.SET_GRAPHICS_EQ_PARAMETER);
    }

    /**
     * 设置左右耳的Graphic EQ值
     *
     * @param leftEqParam  左耳EQ参数，取值范围限制为: 0-100
     * @param rightEqParam 右耳EQ参数，取值范围限制为: 0-100
     */
    public BeeError setGraphicEqParam(int[] leftEqParam,
                                      int[] rightEqParam) {
        if (leftEqParam == null || rightEqParam == null) {
            ZLogger.e("The input left right eq param cannot be null");
            return new BeeError(48);
        }

        if (leftEqParam.length == 0 || rightEqParam.length == 0) {
            ZLogger.e("The length of the left right eq param cannot be 0");
            return new BeeError(48);
        }

        if (leftEqParam.length != rightEqParam.length) {
            ZLogger.e("left and right ear EQ param are not equal in length");
            return new BeeError(48);
        }

        // Both ears are checked against 0..100 value by value, the left first, so a left error is
        // reported even if the right ear is also invalid.
        for (int i = 0; i < leftEqParam.length; i++) {
            int eqV = leftEqParam[i];
            if (eqV < 0 || eqV > 100) {
                ZLogger.e("invalid left eq level value: eqLevel[" + i + "] = " + eqV);
                return new BeeError(48);
            }
        }

        for (int i = 0; i < rightEqParam.length; i++) {
            int eqV = rightEqParam[i];
            if (eqV < 0 || eqV > 100) {
                ZLogger.e("invalid right eq level value: eqLevel[" + i + "] = " + eqV);
                return new BeeError(48);
            }
        }

        int curLen = leftEqParam.length;
        ZLogger.w("current eq param len: " + curLen);

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.setLeftParam(leftEqParam);
        oCfg.setRightParam(rightEqParam);
        // Band count comes from the left array, which the length check above has made equal to the
        // right.
        oCfg.setBandNum(curLen);

        return sendEffectParams(oCfg, HearingAidConstants.Operation.SET_GRAPHICS_EQ_PARAMETER);
    }

    /**
     * 设置音效参数
     *
     * @param soundEffect 音效参数
     */
    public BeeError setSoundEffectParam(SoundEffect soundEffect) {
        ZLogger.w("send type3 payload[0x0209]");
        if (soundEffect == null) {
            ZLogger.e("input sound effect param can not be null");
            return new BeeError(48);
        }

        // The new sound effect is set on the clone so that convert2Payload carries it in the
        // effect block.
        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.setSoundEffect(soundEffect);

        // Uses algorithm type 3, and the same generated array is passed for both ears.
        byte[] rawData = Type3PayloadGenerator.native_generate_type3_payload(soundEffect);
        byte[] effectParam = oCfg.convert2Payload();
        byte[] data = new byte[1024];
        final int dataSize = H2dParamGenerator.native_generate_ha_effect_payload_data
                (3, rawData, rawData,
                        effectParam, data
                );
        // The clone is recorded as pending before the send starts; the cache in
        // HearingAidDeviceInfo is not changed here.
        pendingProgramConfig = oCfg;
        return sendSegmentedPayload(HearingAidConstants.Operation.SEND_TYPE3_PAYLOAD,
                data, dataSize, (byte) 2);
    }

    /**
     * 设置Noise reduction的开关状态
     *
     * @param b true表示开启， false表示关闭
     */
    public BeeError setNoiseReductionOnOffState(boolean b) {
        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        // Only the on/off flag changes on the clone, but the whole noise-reduction payload and
        // effect block are sent again.
        oCfg.getNrEffect().setOn(b);

        return sendNoiseReductionPayload(oCfg);
    }

    /**
     * 设置Noise reduction的级别
     *
     * @param level 取值范围限制为: 0-7
     */
    public BeeError setNoiseReductionLevel(int level) {
        // Levels from 0 to 7 are accepted; 8 or a negative value returns code 48 with nothing
        // sent.
        if (level < 0 || level > 7) {
            ZLogger.e("invalid nr level value: " + level);
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.getNrEffect().setLevel(level);

        return sendNoiseReductionPayload(oCfg);
    }

    /**
     * 设置NoiseReductionEffect，噪音消除效果
     */
    public BeeError setNoiseReductionParam(NoiseReductionEffect nrEffect) {
        if (nrEffect == null) {
            ZLogger.e("input noise reduction param can not be null");
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        // The given object replaces the noise-reduction settings on the clone as a whole, not
        // field by field.
        oCfg.setNrEffect(nrEffect);

        return sendNoiseReductionPayload(oCfg);
    }

    /**
     * 设置Beam-forming的开关状态
     *
     * @param b true表示开启， false表示关闭
     */
    public BeeError setBeamformingEffectOnOffState(boolean b) {
        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        // Same pattern as the noise-reduction toggle: flip one flag on the clone, then resend the
        // full type 6 payload.
        oCfg.getBfEffect().setOn(b);

        return sendBeamformingPayload(oCfg);
    }

    /**
     * 设置BeamformingEffect，波束效果
     */
    public BeeError setBeamformingEffectParam(BeamformingEffect bfEffect) {
        if (bfEffect == null) {
            ZLogger.e("input beam-forming effect can not be null");
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.setBfEffect(bfEffect);

        return sendBeamformingPayload(oCfg);
    }


    /**
     * 设置人声优化的开关状态
     *
     * @param b true表示开启， false表示关闭
     */
    public BeeError setOwnVoiceProcessingOnOffState(boolean b) {
        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        // Changes only the on/off flag; the level and other own-voice fields keep their cached
        // values in the resent type 5 payload.
        oCfg.getOvp().setOn(b);

        return sendOwnVoiceProcessingPayload(oCfg);
    }

    /**
     * 设置人声优化的级别
     *
     * @param level 取值范围限制为: 0-7
     */
    public BeeError setOwnVoiceProcessingLevel(int level) {
        // The own-voice level range is 0..7, the same as the noise-reduction level.
        if (level < 0 || level > 7) {
            ZLogger.e("invalid ovp level value: " + level);
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.getOvp().setLevel(level);

        return sendOwnVoiceProcessingPayload(oCfg);
    }

    /**
     * 设置人声优化，OwnVoiceProcessing
     */
    public BeeError setOwnVoiceProcessingParam(OwnVoiceReduction ovp) {
        if (ovp == null) {
            ZLogger.e("input ovp param can not be null");
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.setOvp(ovp);

        return sendOwnVoiceProcessingPayload(oCfg);
    }

    /**
     * 设置瞬时噪音的一些参数以及开关状态
     */
    public BeeError setImpulseNoiseReductionParam(ImpulseNoiseReduction inr) {
        if (inr == null) {
            ZLogger.e("input inr param can not be null");
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        // The whole impulse-noise object replaces the cached one in the clone before the type 12
        // payload is built.
        oCfg.setImpulseNoiseReduction(inr);

        return sendImpulseNoiseReductionPayload(oCfg);
    }

    /**
     * 设置瞬时噪音的开关状态
     *
     * @param b true表示开启， false表示关闭
     */
    public BeeError setImpulseNoiseReductionOnOffState(boolean b) {
        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.getImpulseNoiseReduction().setOn(b);

        return sendImpulseNoiseReductionPayload(oCfg);
    }

    /**
     * 设置瞬时噪音的档位
     *
     * @param intensity 取值范围限制为: 0-4
     */
    public BeeError setImpulseNoiseReductionIntensityLevel(int intensity) {
        // Intensity is limited to 0..4; the sensitivity setter below uses the same range.
        if (intensity < 0 ||
                intensity > 4) {
            ZLogger.e("invalid inr intensity level value: " + intensity);
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.getImpulseNoiseReduction().setIntensity(intensity);

        return sendImpulseNoiseReductionPayload(oCfg);
    }

    /**
     * 设置脉冲噪音的灵敏度档位
     *
     * @param sensitivity 取值范围限制为: 0-4
     */
    public BeeError setImpulseNoiseReductionSensitivityLevel(int sensitivity) {
        if (sensitivity < 0 ||
                sensitivity > 4) {
            ZLogger.e("invalid inr sensitivity level value: " + sensitivity);
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.getImpulseNoiseReduction().setSensitivity(sensitivity);

        return sendImpulseNoiseReductionPayload(oCfg);
    }

    /**
     * 设置DeHowling一些参数以及开关状态。
     */
    public BeeError setDeHowlingParam(DeHowling dh) {
        // De-howling does not go through ProgramConfigInfo: the type 9 payload is sent raw on the
        // h2d path with header length 9, and pendingProgramConfig is not set.
        ZLogger.w("send type9 payload[0x0209]");
        if (dh == null) {
            ZLogger.e("set err, input de-howling obj is null");
            return new BeeError(48);
        }

        byte[] rawData = Type9PayloadGenerator.native_generate_type9_payload(dh);
        return sendCustomVendorData(rawData, true, 9, HearingAidConstants.Operation.SET_DE_HOWLING);
    }

    /**
     * 设置FeedbackCancellation使用参数
     */
    public BeeError setFeedbackCancellationParam(FeedbackCancellation fc) {
        ZLogger.w("send type13 payload[0x0209]");
        if (fc == null) {
            ZLogger.e("set err, input fbc obj is null");
            return new BeeError(48);
        }

        // Like de-howling, feedback cancellation skips the program config and uses the h2d path
        // with header length 13.
        byte[] rawData = Type13PayloadGenerator.native_generate_type13_payload(fc);
        return sendCustomVendorData(rawData, true, 13,
                HearingAidConstants.Operation.SET_FEEDBACK_CANCELLATION);
    }

    /**
     * 设置Wind noise reduction的开关状态
     *
     * @param b true表示开启， false表示关闭
     */
    public BeeError setWindNoiseReductionOnOffState(boolean b) {
        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        // Toggles wind noise reduction on a clone and resends the type 11 payload together with
        // the effect block.
        oCfg.getWindNoiseReduction().setOn(b);

        return sendWindNoiseReductionPayload(oCfg);
    }

    /**
     * 设置Wind Noise Reduction相关参数
     */
    public BeeError setWindNoiseReductionParam(WindNoiseReduction wnr) {
        if (wnr == null) {
            ZLogger.e("wnr param can not be null");
            return new BeeError(48);
        }

        ProgramConfigInfo cfg = HearingAidDeviceInfo.getInstance().getProgramConfigInfo();
        ProgramConfigInfo oCfg = (ProgramConfigInfo) cfg.clone();
        oCfg.setWindNoiseReduction(wnr);

        return sendWindNoiseReductionPayload(oCfg);
    }

    /**
     * Static forwarder to notifyProgramConfigInfoUpdated for the given client.
     */
    public static void notifyResetProgramConfigInfo(HearingAidModelClient client, ProgramConfigInfo info) {
        client.notifyProgramConfigInfoUpdated(info);
    }

    /**
     * Static forwarder that exposes sendProgramCommand with the given sub-opcode and data.
     */
    public static BeeError requestProgramCommand(HearingAidModelClient client, byte opCode, byte[] data) {
        return client.sendProgramCommand(opCode, data);
    }

    /**
     * Shared pattern for the typed effect senders: the algorithm payload goes in for both ears,
     * convert2Payload supplies the effect block, and the first generator argument names the type
     * (6 here). The output goes into a 1024-byte buffer whose used length comes back as dataSize.
     */
    public final BeeError sendBeamformingPayload(ProgramConfigInfo oCfg) {
        ZLogger.w("send type6 payload[0x0209]");
        byte[] algoParam = Type6PayloadGenerator.native_generate_type6_payload(oCfg.getBfEffect());
        byte[] effectParam = oCfg.convert2Payload();
        byte[] data = new byte[1024];
        final int dataSize = H2dParamGenerator.native_generate_ha_effect_payload_data
                (6, algoParam, algoParam,
                        effectParam, data
                );
        pendingProgramConfig = oCfg;
        return sendSegmentedPayload(HearingAidConstants.Operation.SET_BEAM_FORMING_PARAM,
                data, dataSize, (byte) 2);
    }

    /**
     * Type 4 version of the shared pattern, built from the clone's noise-reduction settings.
     */
    public final BeeError sendNoiseReductionPayload(ProgramConfigInfo oCfg) {
        ZLogger.w("send type4 payload[0x0209]");
        byte[] algoParam = Type4PayloadGenerator.native_generate_type4_payload(oCfg.getNrEffect());
        byte[] effectParam = oCfg.convert2Payload();
        byte[] data = new byte[1024];
        final int dataSize = H2dParamGenerator.native_generate_ha_effect_payload_data
                (4, algoParam, algoParam,
                        effectParam, data
                );
        pendingProgramConfig = oCfg;
        return sendSegmentedPayload(HearingAidConstants.Operation.SET_NOISE_REDUCTION_EFFECT,
                data, dataSize, (byte) 2);
    }

    /**
     * Type 5 version of the shared pattern, built from the clone's own-voice settings.
     */
    public final BeeError sendOwnVoiceProcessingPayload(ProgramConfigInfo oCfg) {
        ZLogger.w("send type5 payload[0x0209]");
        byte[] algoParam = Type5PayloadGenerator.native_generate_type5_payload(oCfg.getOvp());
        byte[] effectParam = oCfg.convert2Payload();
        byte[] data = new byte[1024];
        final int dataSize = H2dParamGenerator.native_generate_ha_effect_payload_data
                (5, algoParam, algoParam,
                        effectParam, data
                );
        pendingProgramConfig = oCfg;
        return sendSegmentedPayload(HearingAidConstants.Operation.SET_OWN_VOICE_PROCESSING_PARAM,
                data, dataSize, (byte) 2);
    }

    /**
     * Type 12 version of the shared pattern, built from the clone's impulse-noise settings.
     */
    public final BeeError sendImpulseNoiseReductionPayload(ProgramConfigInfo oCfg) {
        ZLogger.w("send type12 payload[0x0209]");
        byte[] algoParam = Type12PayloadGenerator.native_generate_type12_payload(oCfg.getImpulseNoiseReduction());
        byte[] effectParam = oCfg.convert2Payload();
        byte[] data = new byte[1024];
        final int dataSize = H2dParamGenerator.native_generate_ha_effect_payload_data
                (12, algoParam, algoParam,
                        effectParam, data
                );
        pendingProgramConfig = oCfg;
        return sendSegmentedPayload(HearingAidConstants.Operation.SET_IMPULSE_NOISE_REDUCTION,
                data, dataSize, (byte) 2);
    }

    /**
     * Type 11 version of the shared pattern, built from the clone's wind-noise settings.
     */
    public final BeeError sendWindNoiseReductionPayload(ProgramConfigInfo oCfg) {
        ZLogger.w("send type11 payload[0x0209]");
        byte[] algoParam = Type11PayloadGenerator.native_generate_type11_payload(oCfg.getWindNoiseReduction());
        byte[] effectParam = oCfg.convert2Payload();
        byte[] data = new byte[1024];
        final int dataSize = H2dParamGenerator.native_generate_ha_effect_payload_data
                (11, algoParam, algoParam,
                        effectParam, data
                );
        pendingProgramConfig = oCfg;
        return sendSegmentedPayload(HearingAidConstants.Operation.SET_WIND_NOISE_REDUCTION,
                data, dataSize, (byte) 2);
    }

    public final BeeError sendProgramCommand(byte opCode, byte[] data) {
        // Read requests default to writeType 2. SET_PROGRAM_ID, SET_ALL_PROGRAM_OBJECT and unknown
        // sub-opcodes switch to writeType 1.
        int writeType = 2;
        switch (opCode) {
            case HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_NUM:
                pendingOpcode = HearingAidConstants.Operation.GET_DEVICE_SUPPORT_PROGRAM_NUM;
                break;

            case HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_ID:
                pendingOpcode = HearingAidConstants.Operation.GET_CURRENT_PROGRAM_ID;
                break;

            case HearingAidConstants.ProgramSubOpcode.SET_PROGRAM_ID:
                pendingOpcode = HearingAidConstants.Operation.SET_CURRENT_PROGRAM_ID;
                writeType = 1;
                break;

            case HearingAidConstants.ProgramSubOpcode.GET_PROGRAM_OBJECT:
                pendingOpcode = HearingAidConstants.Operation.GET_PROGRAM_CONFIG_INFO;
                break;

            case HearingAidConstants.ProgramSubOpcode.GET_ALL_PROGRAM_OBJECT:
                pendingOpcode = HearingAidConstants.Operation.GET_ALL_PROGRAM_NAME;
                break;

            case HearingAidConstants.ProgramSubOpcode.SET_ALL_PROGRAM_OBJECT:
                pendingOpcode = HearingAidConstants.Operation.SET_PROGRAM_NAME;
                writeType = 1;
                break;

            case HearingAidConstants.ProgramSubOpcode.RESET_CURRENT_PROGRAM_OBJECT:
                pendingOpcode = HearingAidConstants.Operation.RESET_CURRENT_PROGRAM_PARAM;
                break;

            // An unknown sub-opcode leaves pendingOpcode at its earlier value.
            default:
                writeType = 1;
                break;

        }

        byte[] cmdData;
        // The sub-opcode becomes the first byte of the body; for example, setCurrentProgramId(3)
        // sends [SET_PROGRAM_ID, 3], and null data sends the sub-opcode alone.
        if (data == null) {
            cmdData = new byte[]{opCode};
        } else {
            cmdData = new byte[data.length + 1];
            cmdData[0] = opCode;
            System.arraycopy(data, 0, cmdData, 1, data.length);
        }

        // Every program command uses the same packet id and event id, 8192, whatever the writeType
        // is.
        return sendVendorData(new Command.Builder().writeType(writeType).packet((short) 8192, cmdData)
                .eventId((short) 8192).build());
    }

    public final BeeError sendEffectParams(ProgramConfigInfo oCfg, int opCode) {
        ZLogger.w("set ha parameter[0x0209(hearing_aid_effect)]");
        int gainMode = oCfg.getGainMode();
        int balance = oCfg.getBalance();
        int lVolume = oCfg.getLeftVolume();
        int rVolume = oCfg.getRightVolume();
        int[] lParam = oCfg.getLeftParam();
        int[] rParam = oCfg.getRightParam();
        byte[] effectParam = oCfg.convert2Payload();
        // Builds one WDRC payload per ear from the shared gain mode, that ear's volume and EQ
        // array, and its share of the balance.
        byte[] lEqPayload = WdrcPayloadGeneratorProxy.generate_wdrc_payload(gainMode, lVolume, balance, lParam);
        // The right ear gets the complement of the balance; for example, balance 30 gives the left
        // 30 and the right 70, and 50 gives both 50.
        byte[] rEqPayload = WdrcPayloadGeneratorProxy.generate_wdrc_payload(gainMode, rVolume, 100 - balance, rParam);
        byte[] rawData = new byte[1024];
        // Type 7 is the only generator call here that passes different arrays for the two ears.
        final int dataSize = H2dParamGenerator.native_generate_ha_effect_payload_data
                (7, lEqPayload, rEqPayload,
                        effectParam, rawData
                );

        pendingProgramConfig = oCfg;
        // The caller's operation code becomes pendingOpcode inside sendSegmentedPayload.
        return sendSegmentedPayload(opCode, rawData, dataSize, (byte) 2);
    }

    /**
     * 按设备允许的最大长度分包发送数据
     */
    public final BeeError sendSegmentedPayload(int opCode, byte[] rawData, int dataSize, byte packetDirection) {
        pendingOpcode = opCode;
        // Each chunk is sppPayloadMaxSize minus 11 bytes. For example, with a 100-byte chunk and
        // 250 bytes of data, m is 2, n is 50 and total is 3.
        int sub_max_size = sppPayloadMaxSize - 11;
        int m, n, total;
        if (dataSize > sub_max_size) {
            m = dataSize / sub_max_size;
            n = dataSize % sub_max_size;
            total = m + 1;
        } else {
            m = 1;
            n = 0;
            total = 1;
        }

        if (m == 1 && n == 0) {
            total = 1;
        }

        ZLogger.w(String.format(Locale.getDefault(),
                "max/cur/m/n: %d/%d/%d/%d", sub_max_size, dataSize, m, n));
        BeeError retError = null;
        for (int i = 0; i < total; i++) {
            byte[] data;
            byte packetType;
            // The first packet is SINGLE when it is also the last, otherwise START. Middle packets
            // are CONTINUE and the last is END, so 250 bytes in 100-byte chunks go out as 100
            // START, 100 CONTINUE, then 50 END.
            if (i == 0) {
                if (i == total - 1) {//单包
                    data = new byte[dataSize];
                    packetType = HearingAidConstants.AUDIO_DSP_SET_TYPE_SINGLE;
                } else {
                    data = new byte[sub_max_size];
                    packetType = HearingAidConstants.AUDIO_DSP_SET_TYPE_START;
                }
            } else if (i == total - 1) {
                data = new byte[n];
                packetType = HearingAidConstants.AUDIO_DSP_SET_TYPE_END;
            } else {
                data = new byte[sub_max_size];
                packetType = HearingAidConstants.AUDIO_DSP_SET_TYPE_CONTINUE;
            }

            // The sequence number is the loop index cut to a byte, starting at 0 for the first
            // packet.
            byte seqNum = (byte) i;
            ZLogger.w(String.format(
                    Locale.getDefault(), "pktInfo(direction/type/seq): [%d/%d/%d]",
                    packetDirection, packetType, seqNum));
            // Chunk i starts at offset i * sub_max_size in rawData, so the third chunk in the
            // example starts at byte 200.
            System.arraycopy(rawData, i * sub_max_size, data, 0, data.length);

            // Every header carries the total dataSize, not the chunk length. All packets are sent
            // even if one fails, and only the last send's result is returned.
            retError = sendVendorPacket(5,
                    dataSize, packetDirection, packetType, seqNum, data);
        }

        return retError;
    }

    public final BeeError sendVendorPacket(int headerLen, int dataLen, byte packetDirection,
                                           byte packetType,
                                           byte packetSeq, byte[] params) {
        // The header takes the first headerLen bytes and the parameters follow. Every caller here
        // passes 5: direction, type, sequence, then the length as a 16-bit little-endian value.
        byte[] data = new byte[params.length + headerLen];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.put(0, packetDirection);
        byteBuffer.put(1, packetType);
        byteBuffer.put(2, packetSeq);
        // The length goes out little-endian; for example, 250 is written as FA 00 at offsets 3 and
        // 4.
        byteBuffer.putShort(3, (short) dataLen);
        System.arraycopy(params, 0, data, headerLen,
                params.length);

        // Sent with writeType 1 on packet 521 and no event id, like the DSP debug command.
        return sendVendorData(new Command.Builder().writeType(1).packet((short) 521, data).build());
    }

    public final void notifyProgramConfigInfoUpdated(ProgramConfigInfo configInfo) {
        // Does nothing when the callback list is null or empty; otherwise it calls each callback
        // in list order with the same config object.
        if (mCallbacks != null && mCallbacks.size() > 0) {
            for (HearingAidModelCallback mCallback : mCallbacks) {
                mCallback.onResetProgramConfigInfoCompleted(configInfo);
            }
        }
    }

    public final void dispatchOperationComplete() {
        if (mCallbacks != null && mCallbacks.size() > 0) {
            for (HearingAidModelCallback mCallback : mCallbacks) {
                // Always reports the RESET_PROGRAM_CONFIG_INFO operation with status byte 0x05,
                // whichever caller triggers it.
                mCallback.onOperationComplete(HearingAidConstants.Operation.RESET_PROGRAM_CONFIG_INFO, (byte) 0x05);
            }
        }
    }
}
