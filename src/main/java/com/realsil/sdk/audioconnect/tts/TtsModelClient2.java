/*
 * Drives text-to-speech prompts for a connected device. Text, usually a caller number or contact
 * name reported by the device, is queued to a dedicated handler thread and synthesized by the
 * configured engine. The engine's result then starts a session task on a new thread. When the
 * device plays audio itself, the task opens a session with vendor packets, waits for the device to
 * signal readiness, and sends the .aac file in acked chunks; otherwise it plays the .pcm file
 * locally over Bluetooth SCO. The state field, the aborted and paused flags and three monitors
 * (session, pause, ack) coordinate transport callbacks with the sending thread, and abort() resets
 * them all and wakes every waiter at the end of each session.
 */
package com.realsil.sdk.audioconnect.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.realsil.sdk.audioconnect.tts.constant.TtsConstants;
import com.realsil.sdk.audioconnect.tts.contacts.ContactNameLookup;
import com.realsil.sdk.audioconnect.tts.packet.CallerIdEvent;
import com.realsil.sdk.audioconnect.tts.packet.LanguageInfoEvent;
import com.realsil.sdk.audioconnect.tts.packet.PacketEncoder;
import com.realsil.sdk.audioconnect.tts.params.TtsConfig;
import com.realsil.sdk.audioconnect.tts.utils.TtsUtils;
import com.realsil.sdk.bbpro.BeeProManager;
import com.realsil.sdk.bbpro.core.BeeError;
import com.realsil.sdk.bbpro.core.protocol.CommandContract;
import com.realsil.sdk.bbpro.core.transportlayer.AckPacket;
import com.realsil.sdk.bbpro.core.transportlayer.Command;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerPacket;
import com.realsil.sdk.bbpro.internal.ModelClient;
import com.realsil.sdk.bbpro.internal.UserTask;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * <p>
 * Based on BeeProManager, this Tts model sends text to the configured synthesizer. After
 * synthesizing completed, the synthesized .aac file is sent to the device, or the .pcm file
 * is played locally over bluetooth SCO when soc play is disabled.
 * </p>
 *
 * <p>
 * When the device reports a caller id, the number or contact name is synthesized and played.
 * </p>
 */

public class TtsModelClient2 extends ModelClient<TtsModelCallback> {

    /**
     * The high byte separates idle states (0x01xx) from states inside a TTS flow (0x02xx).
     * onCallerId tests the 0x0200 bit to refuse new caller ids while synthesis or a session is
     * under way.
     */
    public static final int STA_IDLE_MASK = 0x0100;                    // IDLE
    public static final int STA_TTS_MASK = 0x0200;                     // tts session

    public static final int STA_ORIGIN_STATE = STA_IDLE_MASK | 0x01;
    public static final int STATE_SYNTHESIZE_TTS = STA_TTS_MASK | 0x01;
    public static final int STATE_TTS_OPEN_SESSION = STA_TTS_MASK | 0x02;
    /**
     * Reached when the device signals readiness, or at once for local PCM playback. run() only
     * transfers data from this state.
     */
    public static final int STATE_TTS_SESSION_PREPARED = STA_TTS_MASK | 0x03;
    public static final int STATE_TTS_SEND_ENCODED_DATA = STA_TTS_MASK | 0x04;
    public static final int STATE_TTS_SESSION_CLOSED = STA_IDLE_MASK | 0x02;
    public static final int STATE_TTS_SESSION_ABORTED = STA_IDLE_MASK | 0x03;
    /**
     * Set when the device acks the open request with a non-zero status. It ends the wait on
     * sessionLock early.
     */
    public static final int STATE_TTS_OPEN_SESSION_FAILED = STA_IDLE_MASK | 0x04;

    /**
     * Written through the synchronized setState and read both through getState and directly. Being
     * volatile, direct reads from the transport and session threads see the latest value.
     */
    public volatile int state = STA_ORIGIN_STATE;

    public AudioManager audioManager;

    public HandlerThread ttsThread;
    public Handler handler;
    public BaseTtsEngine engine;
    /**
     * Directory under the app's external files dir where synthesized files are looked up by name,
     * with .aac or .pcm appended.
     */
    public String ttsDir;
    public TtsInfo ttsInfo;

    /**
     * When false, caller ids are ignored and synthesized files are played locally as PCM instead
     * of being sent to the device.
     */
    public boolean socPlayEnable = true;

    /**
     * This synchronization Object used to lock the operation paused.
     */
    public final Object pauseLock = new Object();
    /**
     * This synchronization Object used to wait for the ack of sent data.
     */
    public final Object ackLock = new Object();
    /**
     * Cleared before each send in sendDataAndWaitAck and set by notifyAckWaiters. A send whose ack
     * arrives before the wait begins therefore does not block.
     */
    public boolean ackReceived; // ACK status flag for ack received or not
    /**
     * Set when the device reports busy or asks to pause. The transfer loops block on pauseLock
     * while it is true, for at most 60 seconds per chunk.
     */
    public boolean paused; // paused flag
    /**
     * This synchronization Object used to wait for the session to open.
     */
    public final Object sessionLock = new Object();
    /**
     * Language code handed to the engine with each text. It is updated from the device's
     * prompt-language report.
     */
    public byte language = 1;

    public String callerId = null;
    /**
     * Counts caller-id reports since the last reset (by a contact name, playback start or abort).
     * A number is used only as the first report, and a name only while the count is at most 2.
     */
    public int callerIdCount = 0;
    /**
     * Set false when a session task starts and true by abort(). The transfer loops poll it to stop
     * sending.
     */
    public boolean aborted = false;
    /**
     * Only PcmSessionTask uses this, to play the file a second time.
     */
    public boolean replaying;

    /**
     * Engine results arrive here. Code 0 means the file named in the result is ready to be played
     * or sent; any other code ends the flow through abort().
     */
    public BaseTtsEngine.TtsEngineCallback engineCallback = new BaseTtsEngine.TtsEngineCallback() {
        @Override
        public void onSynthesizeCompleted(TtsResult ttsResult) {
            super.onSynthesizeCompleted(ttsResult);
            if (ttsResult.code == 0) {
                startPlayback(ttsResult.filename);
            } else {
                ZLogger.w("text to speech failed : " + ttsResult.toString());
                abort();// stop play;
            }
        }
    };

    public TtsModelClient2(Context context) {
        super(context);
        if (DBG) {
            ZLogger.v("init TtsModelClient");
        }

        setState(STA_ORIGIN_STATE);

        audioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        ttsDir = mContext.getExternalFilesDir(null) + "/tts/";

        // A single looper thread runs synthesize() for each queued message, so requests from
        // transport callbacks are handled one at a time, off the caller's thread.
        ttsThread = new HandlerThread("tts-thread");
        ttsThread.start();
        handler = new Handler(ttsThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Every sendHandlerMessage call in this class uses code 1, with the text to
                    // speak as obj.
                    case 1:
                        synthesize((String) msg.obj);
                        break;
                    default:
                        if (DBG) {
                            ZLogger.d("receive message : " + msg.what);
                        }
                        break;
                }
            }
        };
        setup(BeeProManager.getInstance(mContext));
    }

    @Override
    public int getVendorCmd() {
        return 0;
    }

    @Override
    public int getVendorEvent() {
        return 0;
    }

    @Override
    public boolean processAckPacket(AckPacket ackPacket) {
        // Dispatches on the opcode being acked. It returns false for opcodes not handled here and
        // true for the rest.
        short ackToOpCode = ackPacket.getToAckId();
        byte ackStatus = ackPacket.getStatus();
        switch (ackToOpCode) {
            // Acks for packets built with opcode 11 (setTtsConnected and the session open, close
            // and abort packets) go to the session state machine first. Only when no TTS flow is
            // active, so onTtsAck returns false, is the status passed to the registered callbacks.
            case 11:
                if (!onTtsAck(ackStatus)) {
                    // vendor callback
                    if (mCallbacks != null && mCallbacks.size() > 0) {
                        for (TtsModelCallback vendorCallback : mCallbacks) {
                            vendorCallback.onTtsResponse(ackStatus);
                        }
                        break;
                    }
                    if (VDBG) {
                        ZLogger.v("no Tts callback registered");
                    }
                }
                break;
            // Ack for the language query sent by getLanguage. A non-zero status also calls
            // updateUserTasks for the registration task, as the language event does on success,
            // before the operation result is reported.
            case 21:
                if (ackStatus != 0) {
                    updateUserTasks(UUID_TTS_REGISTER_MODEL, (byte) 0);
                }
                notifyOperationComplete(2, ackStatus);
                break;
            // Ack for setLanguage. On success the language is queried again, so the device's
            // report refreshes TtsInfo and the synthesis language.
            case 22:
                if (ackStatus == 0) {
                    getLanguage();
                }
                notifyOperationComplete(1, ackStatus);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean processEventPacket(TransportLayerPacket packet) {
        short opCode = packet.getOpcode();
        byte[] command = packet.getParameters();
        byte[] payload = packet.getPayload();
        switch (opCode) {
            // Prompt-language report. An unparsable payload is ignored but still reported as
            // handled.
            case 23:
                if (VDBG) {
                    ZLogger.v(">> EVENT_REPORT_PROMPT_LANGUAGE");
                }
                LanguageInfoEvent languageInfoEvent = LanguageInfoEvent.fromBytes(payload);
                if (languageInfoEvent != null) {
                    getTtsInfo().updatePromptLanguage(getCmdSetVersion(), languageInfoEvent);
                    ZLogger.v(getTtsInfo().toString());
                    setTtsLanguage(getTtsInfo().getAppCurrentLanguage());
                    updateUserTasks(UUID_TTS_REGISTER_MODEL, (byte) 0);
                    notifyDeviceInfoChanged(1);
                }
                return true;
            // Caller-id data is taken from the packet parameters, not the payload.
            case 5:
                if (VDBG) {
                    ZLogger.v("EVENT_CALLER_ID");
                }
                onCallerIdPacket(command);
                return true;
            // Resume request. It is only acted on when the payload header validates.
            case 15:
                if (DBG) {
                    ZLogger.v(">> EVENT_RESUME_TTS");
                }
                if (PacketEncoder.HeaderValidator.isHeaderValid(payload)) {
                    resume();
                }
                return true;
            // Devices below cmd set version 256 use the older send-TTS commands and the rest use
            // session commands. This matches the task choice in startPlayback.
            case 14:
                if (getCmdSetVersion() < 256) {
                    handleSendTtsCommand(command);
                } else {
                    handleSessionCommand(command);
                }
                return true;
            default:
                // uknown
                break;
        }
        return false;
    }

    /**
     * Synchronized on this, the same monitor as setState, so the read never interleaves with a
     * state change.
     */
    public int getState() {
        synchronized (this) {
            return state;
        }
    }

    /**
     * Callbacks receive the flag together with the current TtsInfo. With no callbacks, only a log
     * line is written.
     */
    public void notifyDeviceInfoChanged(int flag) {
        if (mCallbacks != null && mCallbacks.size() > 0) {
            for (TtsModelCallback callback : mCallbacks) {
                callback.onDeviceInfoChanged(flag, getTtsInfo());
            }
            return;
        }
        ZLogger.v(VDBG, "no callback registered");
    }

    public void notifyModelRegisted() {
        if (mCallbacks != null && mCallbacks.size() > 0) {
            for (TtsModelCallback callback : mCallbacks) {
                callback.onModelRegisted();
            }
            return;
        }
        ZLogger.v(VDBG, "no callback registered");
    }

    /**
     * tts模块初始化
     *
     * @param config tts 引擎配置
     */
    public void configure(TtsConfig config) {
        // Must run before any synthesis: without an engine, synthesize() only resets the state. A
        // non-null engine is initialized with the app context and reports its results to
        // engineCallback.
        engine = config.getTtsEngine();
        socPlayEnable = config.isSocPlayEnable();
        if (engine != null) {
            engine.initialize(mContext);
            engine.setTtsEngineCallback(engineCallback);
        }
    }

    public TtsInfo getTtsInfo() {
        // Created lazily, so event handling never sees null.
        if (this.ttsInfo == null) {
            this.ttsInfo = new TtsInfo();
        }
        return this.ttsInfo;
    }

    public int getScheme() {
        // Maps the cmd set version to a scheme. Versions 0 and 1 give 0, 256 and above give 1, and
        // anything else, for example 2 or 255, also gives 0. registerModel sends the connected
        // packet only for scheme 0.
        int cmdSetVersion = getCmdSetVersion();
        switch (cmdSetVersion) {
            case 0:
            case 1:
                return 0;
            case 256:
            case 257:
            case 258:
                return 1;
            default:
                return cmdSetVersion >= 259 ? 1 : 0;
        }
    }

    public void pause() {
        // Only honoured during data transfer. The flag is read by the transfer loop before each
        // chunk.
        if (state == STATE_TTS_SEND_ENCODED_DATA) {
            synchronized (pauseLock) {
                paused = true;
            }
        } else {
            ZLogger.v(DBG, String.format("ignore pause cmd when tts state: 0x%04X", state));
        }
    }

    public void resume() {
        // Besides clearing the pause, this marks an ack as received. A sender blocked in
        // sendDataAndWaitAck therefore moves on without waiting out its 5 second timeout.
        if (state == STATE_TTS_SEND_ENCODED_DATA) {
            synchronized (pauseLock) {
                paused = false;
                pauseLock.notifyAll();
            }
            synchronized (ackLock) {
                ackReceived = true;
                ackLock.notifyAll();
            }
        } else {
            ZLogger.v(String.format("ignore pause cmd when tts state: 0x%04X", state));
        }
    }

    public void receiveAck(int status) {
        // Called for session acks while a session is prepared or sending. Every status releases
        // the ack waiter; busy (4, logged as ACK_STATUS_BUSY) also pauses, so the next chunk waits
        // for a resume.
        switch (status) {
            case 0:
                if (DBG) {
                    ZLogger.v("ACK_SUCCESS");
                }
                notifyAckWaiters();
                break;
            case 4:
                if (DBG) {
                    ZLogger.d("ACK_STATUS_BUSY, wait to resume");
                }
                pause();
                notifyAckWaiters();
                break;
            case 5:
                if (DBG) {
                    ZLogger.d("ACK_ERROR");
                }
                notifyAckWaiters();
                break;
            default:
                if (DBG) {
                    ZLogger.d("ack status=" + status);
                }
                notifyAckWaiters();
                break;
        }
    }

    @Override
    public void close() {
        if (DBG) {
            ZLogger.d("close");
        }
        // super.close() runs first. abort() then empties the handler queue before the tts thread's
        // looper is quit.
        super.close();
        abort();
        if (ttsThread != null) {
            ttsThread.quit();
        }
    }

    /**
     * Resets the flow to idle and wakes every thread blocked on the session, pause or ack monitor,
     * so a running session task can finish. It is also the last step of each session task's run()
     * once the data phase is reached.
     */
    public void abort() {
        if (handler != null) {
            // Drops pending synthesis requests, so a queued caller-id text is not spoken after an
            // abort.
            handler.removeCallbacksAndMessages(null);
        }
        setState(STA_ORIGIN_STATE);
        callerIdCount = 0;
        callerId = null;
        aborted = true;
        replaying = false;

        // unlock session lock
        synchronized (sessionLock) {
            sessionLock.notifyAll();
        }

        // unlock pause lock
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }

        // unlock ack lock
        notifyAckWaiters();

        // Restores the normal audio mode that PcmSessionTask switched to communication mode. SCO
        // is stopped only when it is on.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }


    public BeeError getLanguage() {
        // Queries the device's prompt language with opcode 21. The reply arrives as event 23 and
        // is handled in processEventPacket.
        return sendVendorData(new Command.Builder()
                .writeType(2)
                .packet((short) 21, null)
                .eventId((short) 23)
                .build());
    }


    public void setTtsLanguage(byte language) {
        // Only stores the language used for later synthesis; nothing is sent to the device.
        this.language = language;
    }

    public BeeError setLanguage(byte language) {
        byte[] parameters = new byte[1];
        // Converts the app language code to the device's code for the current cmd set version and
        // sends it as the single parameter of opcode 22. Its ack triggers a fresh getLanguage.
        parameters[0] = TtsUtils.convertAppLan2Soc(getCmdSetVersion(), language);
        return sendVendorData(new Command.Builder()
                .writeType(2)
                .packet((short) 22, parameters)
                .eventId((short) 23)
                .build());
    }

    public BeeError setTtsConnected() {
        // Used by registerModel for scheme 0 devices before the language query.
        return sendVendorData(CommandContract.buildPacket((short) 11, (byte) 2));
    }

    /**
     * Entry for caller ids parsed from event 5. Each non-empty report increments callerIdCount
     * before dispatch, and the two handlers use the count to accept only the expected order.
     * Example: a number first gives count 1 and is looked up and queued; a following name gives
     * count 2, is queued and resets the count to 0; a number arriving second is ignored.
     */
    public void onCallerId(byte type, String chars) {
        if (!socPlayEnable) {
            ZLogger.w("ignore caller id, socPlayEnable=" + socPlayEnable);
            return;
        }
        // Any 0x02xx state means synthesis or a session is under way, so new caller ids are
        // dropped rather than queued.
        if ((state & STA_TTS_MASK) == STA_TTS_MASK) {
            if (DBG) {
                ZLogger.d(String.format("is STA_TTS_MASK, ignore: 0x%04X", state));
            }
            return;
        }
        if (TextUtils.isEmpty(chars)) {
            ZLogger.d("caller id can't not be null");
            return;
        }
        callerIdCount++;

        if (DBG) {
            ZLogger.d(String.format(Locale.US, "(%d) 0x%02X : phone=%s", callerIdCount, type, chars));
        }
        // type 0 carries the number, any other type the contact name
        if (type == 0) {
            onCallerIdNumber(chars);
        } else {
            onContactName(chars);
        }
    }

    public synchronized void setState(int state) {
        // Logs the old and new values, with the name from stateName.
        if (DBG) {
            ZLogger.v(String.format("[TTS] 0x%04X > 0x%04x(%s)", this.state, state, stateName(state)));
        }
        this.state = state;
    }

    /**
     * @param message receive a onContactName() call at last
     */
    public final synchronized void onContactName(String message) {
        // Accepted while at most two reports have arrived since the last reset. The count is reset
        // to 0 so the next report starts a new sequence, and the formatted name is queued only
        // when it is non-empty.
        if (callerIdCount > 2) {
            return;
        }
        callerIdCount = 0;
        ZLogger.v(VDBG, "mCallerIdCount: " + callerIdCount);
        String contactName = TtsUtils.formatedName(message);
        if (!TextUtils.isEmpty(contactName)) {
            if (VDBG) {
                ZLogger.d("save contact : " + contactName);
            }
            sendHandlerMessage(1, -1, -1, contactName);
        }
    }

    /**
     * @param message receive a onCallerIdNumber() call at first
     */
    public final synchronized void onCallerIdNumber(String message) {
        // Only the first report of a sequence is used.
        if (callerIdCount != 1) {
            ZLogger.v("ignore callerId: " + callerId + ", getCallerIdNum =" + callerIdCount);
            return;
        }
        // Plus signs are removed before the contacts lookup. A contact name that is found is
        // spoken instead of the number.
        callerId = message.replace("+", "");
        ZLogger.v("save callerId: " + callerId);

        String contactName = ContactNameLookup.lookupContactName(mContext, callerId);
        if (contactName != null) {
            sendHandlerMessage(1, -1, -1, contactName);
        } else {
            sendHandlerMessage(1, -1, -1, callerId);
        }
    }

    public final synchronized void onCallerIdPacket(byte[] packet) {
        // Packets the parser rejects, so it returns null, are dropped without a log.
        CallerIdEvent callerIdEvent = CallerIdEvent.fromBytes(packet);
        if (callerIdEvent == null) {
            return;
        }
        onCallerId(callerIdEvent.getType(), callerIdEvent.getCallerId());
    }

    public void sendDataAndWaitAck(byte[] payload) {
        // Blocks the calling session thread until notifyAckWaiters runs or 5 seconds pass, and
        // returns nothing either way. If the send itself fails, it returns at once without
        // waiting.
        ackReceived = false;
        BeeError error = sendVendorData(payload);
        if (error.code == 0) {
            synchronized (ackLock) {
                if (!ackReceived) {
                    try {
                        ackLock.wait(5000);
                    } catch (InterruptedException e) {
                        ZLogger.w(e.toString());
                    }
                }
            }
        }
    }

    public final void sendHandlerMessage(int what, int arg1, int arg2, Object obj) {
        // Posts to the tts thread. When the handler is null, the message is dropped with a log.
        if (handler != null) {
            Message message = handler.obtainMessage(what, arg1, arg2, obj);
            handler.sendMessage(message);
        } else {
            if (DBG) {
                ZLogger.d("handler is null, can't send message");
            }
        }
    }

    public final String stateName(int state) {
        // Used only for log text. Values without a matching constant return Unknown.
        switch (state) {
            case STA_ORIGIN_STATE:
                return "STA_ORIGIN_STATE";
            case STATE_SYNTHESIZE_TTS:
                return "STATE_SYNTHESIZE_TTS";
            case STATE_TTS_SESSION_CLOSED:
                return "STATE_TTS_SESSION_CLOSED";
            case STATE_TTS_SESSION_ABORTED:
                return "STATE_TTS_SESSION_ABORTED";
            case STATE_TTS_OPEN_SESSION_FAILED:
                return "STATE_TTS_OPEN_SESSION_FAILED";
            case STATE_TTS_OPEN_SESSION:
                return "STATE_TTS_OPEN_SESSION";
            case STATE_TTS_SESSION_PREPARED:
                return "STATE_TTS_SESSION_PREPARED";
            case STATE_TTS_SEND_ENCODED_DATA:
                return "STATE_TTS_SEND_ENCODED_DATA";
            default:
                break;
        }
        return "Unknown";
    }


    public final boolean onTtsAck(byte ackStatus) {
        // Returns false only in the origin state, which lets processAckPacket hand the status to
        // callbacks; every other state counts as handled. In the open-session state, success
        // releases the open request's ack wait, while failure marks the open as failed and wakes
        // both the session and ack waiters. In the prepared or sending states the status goes to
        // receiveAck, and any other state drops it.
        if (state == STA_ORIGIN_STATE) {
            return false;
        }
        if (state == STATE_TTS_OPEN_SESSION) {
            if (ackStatus == 0) {
                notifyAckWaiters();
            } else {
                // The mask 0x0202 matches both the open-session state (0x0202) and the prepared
                // state (0x0203).
                if ((state & 0x0202) == STATE_TTS_OPEN_SESSION) {
                    setState(STATE_TTS_OPEN_SESSION_FAILED);
                    try {
                        synchronized (sessionLock) {
                            sessionLock.notifyAll();
                        }
                    } catch (Exception e) {
                        ZLogger.w(e.toString());
                    }// 停止等待
                } else {
                    setState(STATE_TTS_OPEN_SESSION_FAILED);
                }
                notifyAckWaiters();
            }
        } else if (state == STATE_TTS_SESSION_PREPARED || state == STATE_TTS_SEND_ENCODED_DATA) {
            receiveAck(ackStatus);
        } else {
            if (DBG) {
                ZLogger.d(String.format("ignore ack when state：0x%04X", state));
            }
        }// 其他状态不处理
        return true;
    }

    public final void handleSessionCommand(byte[] command) {
        // Handles session commands for cmd set version 256 and above. The first parameter byte
        // selects the action, and empty input is ignored. Open and close are only logged.
        if (command == null || command.length < 1) {
            return;
        }
        byte type = command[0];
        switch (type) {
            case 0:
                if (DBG) {
                    ZLogger.d("TYPE_OPEN_SESSION");
                }
                break;
            case 4:
                if (DBG) {
                    ZLogger.d("TYPE_CLOSE_SESSION");
                }
                break;
            case 1:
                if (DBG) {
                    ZLogger.d("TYPE_PAUSE_SESSION");
                }
                pause();
                break;
            case 2:
                if (DBG) {
                    ZLogger.d("TYPE_RESUME_SESSION");
                }
                resume();
                break;
            case 3:
                if (DBG) {
                    ZLogger.d("TYPE_ABORT_TTS");
                }
                abort();
                break;
            case 5:
                if (DBG) {
                    ZLogger.d("TYPE_SEND_ENCODED_DATA");
                }
                // The device's request for encoded data is the readiness signal. Moving from
                // open-session to prepared and notifying sessionLock ends the wait in
                // TtsSessionTask.run(); in any other state it is ignored.
                if ((state & 0x0202) == STATE_TTS_OPEN_SESSION) {
                    setState(STATE_TTS_SESSION_PREPARED);
                    try {
                        synchronized (sessionLock) {
                            sessionLock.notifyAll();
                        }
                    } catch (Exception e) {
                        ZLogger.w(e.toString());
                    } // 停止等待
                } else {
                    if (DBG) {
                        ZLogger.d(String.format("ignore TYPE_SEND_ENCODED_DATA: 0x%04X", state));
                    }
                }// 其他状态不处理
                break;
            default:
                if (DBG) {
                    ZLogger.w("invalid type : " + type);
                }
                break;
        }
    }

    public final void handleSendTtsCommand(byte[] command) {
        // Command set below 256: type 0 is the readiness signal and type 1 aborts. Empty input is
        // ignored.
        if (command == null || command.length < 1) {
            return;
        }
        byte type = command[0];
        switch (type) {
            case 0:
                if (DBG) {
                    ZLogger.d("TYPE_SEND_TTS");
                }
                if ((state & 0x0202) == STATE_TTS_OPEN_SESSION) {
                    setState(STATE_TTS_SESSION_PREPARED);
                    try {
                        synchronized (sessionLock) {
                            sessionLock.notifyAll();
                        }
                    } catch (Exception e) {
                        ZLogger.w(e.toString());
                    } // 停止等待
                } else {
                    if (DBG) {
                        ZLogger.d(String.format("ignore TYPE_SEND_TTS: 0x%04X", state));
                    }
                }// 其他状态不处理
                break;
            case 1:
                if (DBG) {
                    ZLogger.d("TYPE_ABORT_TTS");
                }
                abort();
                break;
            default:
                if (DBG) {
                    ZLogger.w("invalid type : " + type);
                }
                break;
        }
    }


    public final void notifyAckWaiters() {
        // The flag is set before notifying, under ackLock, so a sender that checks ackReceived
        // afterwards skips its wait.
        try {
            synchronized (ackLock) {
                ackReceived = true;
                ackLock.notifyAll();
            }
        } catch (Exception e) {
            ZLogger.w(e.toString());
        }
    }

    /**
     * Returns null when the file cannot be opened. prepareInputStream then fails and the session
     * aborts.
     */
    public final BufferedInputStream openAacFile(String fileName) {
        if (DBG) {
            ZLogger.v("getInputStream with fileName : " + fileName);
        }
        BufferedInputStream bis;
        String path = ttsDir + fileName + ".aac";

        File file = new File(path);
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            return bis;
        } catch (FileNotFoundException e) {
            ZLogger.w("FileNotFoundException");
        }
        return null;
    }

    public final void closeQuietly(BufferedInputStream bis) {
        if (bis != null) {
            try {
                bis.close();
            } catch (IOException e) {
                ZLogger.w(e.toString());
            }
        }
    }

    public final void startPlayback(String fileName) {
        // Starts a new thread per session: frame tasks for cmd set 256 and above, stream tasks
        // below that, and local PCM when soc play is off. The caller-id count is reset, so the
        // next call starts a new sequence.
        ZLogger.d(String.format(Locale.US, "socPlayEnable=%b, csv=0x%04X",
                socPlayEnable, getCmdSetVersion()));
        callerIdCount = 0;
        if (socPlayEnable) {
            if (getCmdSetVersion() < 256) {
                new Thread(new StreamSessionTask(fileName)).start();
            } else {
                new Thread(new FrameSessionTask(fileName)).start();
            }
        } else {
            new Thread(new PcmSessionTask(fileName)).start();
        }
    }

    public final void synthesize(String message) {
        // Runs on the tts thread. A request arriving while the state is still STATE_SYNTHESIZE_TTS
        // is dropped, so a name queued right after a number is lost if the engine has not
        // finished. The state stays there until the session task changes it or abort() runs.
        if (state == STATE_SYNTHESIZE_TTS) {
            ZLogger.w("mState has alreay been set TTSConstant.STATE_SYNTHESIZE_TTS");
            return;
        }
        if (engine != null) {
            setState(STATE_SYNTHESIZE_TTS);
            engine.synthesize(message, language);
        } else {
            setState(STA_ORIGIN_STATE);
            ZLogger.w("TTS Engine was not set");
        }
    }

    /**
     * Template for one playback session run on its own thread. run() calls onOpenSession, waits
     * for readiness, calls beginTransfer, then onSessionClosed or onSessionAborted, and ends with
     * abort(); subclasses override these hooks.
     */
    public class TtsSessionTask implements Runnable {
        /**
         * Holds the last read result. FrameSessionTask uses it for its header and frame reads.
         */
        public int readCount;
        public String fileName;
        public BufferedInputStream inputStream;

        public TtsSessionTask(String fileName) {
            super();
            readCount = -1;
            this.fileName = fileName;
        }

        public boolean beginTransfer() {
            // The base step only enters the sending state and clears any stale pause. Subclasses
            // call it first and then send the data.
            setState(STATE_TTS_SEND_ENCODED_DATA);
            setPaused(TtsModelClient2.this, false);
            return true;
        }

        public final boolean prepareInputStream() {
            // Opens the .aac file named by fileName for every subclass, including PcmSessionTask,
            // which reads its .pcm file separately. If the file does not open, the run ends.
            if (fileName != null) {
                inputStream = openStream(TtsModelClient2.this, fileName);
                if (inputStream != null) {
                    try {
                        ZLogger.d(DBG, "inputStream.available():" + inputStream.available());
                    } catch (IOException e) {
                        ZLogger.w(e.toString());
                    }
                    return true;
                } else {
                    if (DBG) {
                        ZLogger.w("getInputStream fail");
                    }
                }
            } else if (DBG) {
                ZLogger.w("fileName invalid");
            }
            return false;
        }

        public boolean onSessionAborted() {
            setState(STATE_TTS_SESSION_ABORTED);
            return true;
        }

        public boolean onSessionClosed() {
            setState(STATE_TTS_SESSION_CLOSED);
            return true;
        }

        public boolean onOpenSession() {
            // Sets the open-session state before a subclass sends its open request, so an ack
            // arriving on the transport thread is matched by onTtsAck.
            setState(STATE_TTS_OPEN_SESSION);
            return true;
        }

        @Override
        public void run() {
            // Cleared at the start, so an abort from an earlier session does not stop this one.
            setAborted(TtsModelClient2.this, false);
            // 1.准备文件
            if (!prepareInputStream()) {
                ZLogger.w("load aac file failed");
                abort();
                return;
            }

            // 2.开启session
            if (!onOpenSession()) {
                ZLogger.w("session open failed");
                abort();
                return;
            }

            if (DBG) {
                ZLogger.v(String.format("session open sent, mState= 0x%04X", currentState(TtsModelClient2.this)));
            }

            // 3.等待session
            if (getState() == STATE_TTS_OPEN_SESSION) {
                try {
                    ZLogger.d("wait to open session");
                    synchronized (getSessionLock(TtsModelClient2.this)) {
                        getSessionLock(TtsModelClient2.this).wait(30000);
                    }
                } catch (InterruptedException e) {
                    ZLogger.w(e.toString());
                }
            } else if (getState() == STATE_TTS_OPEN_SESSION_FAILED) {
                ZLogger.w("open session failed");
                abort();
                return;
            }

            if (DBG) {
                ZLogger.v(String.format("session open complete, mState= 0x%04X", currentState(TtsModelClient2.this)));
            }

            // 4.发送数据
            if (getState() == STATE_TTS_SESSION_PREPARED) {
                if (beginTransfer()) {
                    if (!isAborted(TtsModelClient2.this)) {
                        onSessionClosed();
                    } else {
                        ZLogger.d("already aborted");
                    }
                } else {
                    ZLogger.w("handleFrames failed");
                    if (!isAborted(TtsModelClient2.this)) {
                        onSessionAborted();
                    } else {
                        ZLogger.d("already aborted");
                    }
                }
            } else if (getState() == STATE_TTS_OPEN_SESSION_FAILED) {
                ZLogger.w("open session failed");
            } else {
                ZLogger.w("wait session open timeout");
                if (!isAborted(TtsModelClient2.this)) {
                    onSessionAborted();
                } else {
                    ZLogger.d("already aborted");
                }
            }
            // After the data phase, the stream is closed and abort() returns the client to the
            // origin state.
            closeInputStream(TtsModelClient2.this, inputStream);
            ZLogger.d("send tts data finished.");
            abort();
        }
    }


    /**
     * Sends the aac file as a data stream, used when the cmd set version is below 0x0100.
     */
    public class StreamSessionTask extends TtsSessionTask {


        public StreamSessionTask(String fileName) {
            super(fileName);
        }

        /**
         * Reads 512 bytes at a time. The end is detected when available() reports nothing left
         * after a read, and the loop also stops once aborted.
         */
        @Override
        public boolean beginTransfer() {
            super.beginTransfer();
            int available;
            boolean isEnd = false;

            final byte[] buffer = new byte[512];
            int packetNum = 0;
            boolean isFirst = true;
            do {
                int readCount;
                try {
                    // 读取数据
                    readCount = inputStream.read(buffer);
                    packetNum++;
                    // 判断结束
                    available = inputStream.available();
                } catch (IOException e) {
                    ZLogger.w(e.toString());
                    return false;
                }
                // Both a short read and an exhausted stream mark the current chunk as the last
                // one.
                if (available == 0) {
                    isEnd = true;
                }
                if (readCount != -1) {
                    // 检测暂停锁
                    synchronized (getPauseLock(TtsModelClient2.this)) {
                        // Waits up to 60 seconds for resume or abort. If it is still paused after
                        // that, it returns false, which run() treats as a failed transfer.
                        if (isPaused(TtsModelClient2.this)) {// 是否暂停
                            if (VDBG) {
                                ZLogger.v("wait trans Ack...");
                            }
                            try {
                                getPauseLock(TtsModelClient2.this).wait(60000);
                            } catch (InterruptedException e) {
                                ZLogger.w(e.toString());
                            }
                            if (isPaused(TtsModelClient2.this)) {// 还是暂停直接退出
                                if (VDBG) {
                                    ZLogger.w("wait trans timeout");
                                }
                                return false;
                            }
                        }
                    }
                    // 检测已退出
                    if (isAborted(TtsModelClient2.this)) {
                        ZLogger.w("already aborted, no need to send frame");
                        return false;
                    }
                    // 切割数据
                    byte[] payload = new byte[readCount];
                    // Copies only the bytes read, since the final chunk can be shorter than the
                    // buffer.
                    System.arraycopy(buffer, 0, payload, 0, readCount);

                    // 终止帧状态判定
                    final byte type;
                    // The type marks the chunk's position: 0 for a file that fits in one read,
                    // otherwise 1 first, 2 middle and 3 last. Example: a 1200-byte file sends 512
                    // bytes as type 1, 512 as type 2 and 176 as type 3.
                    if (isFirst) {
                        type = (byte) (isEnd ? 0 : 1);
                        isFirst = false;
                    } else if (isEnd) {
                        type = 3;
                    } else {
                        type = 2;
                    }

                    // 发送数据
                    byte[] body = PacketEncoder.buildFramedPacket(type, payload, readCount);
                    if (DBG) {
                        ZLogger.v("packetNum=" + packetNum + ", type, " + type + ": " + DataConverter.bytes2Hex(body));
                    }

                    sendDataAndWaitAck(body);
                } else {
                    ZLogger.i("no data to send.");
                }
            } while (!isEnd && !isAborted(TtsModelClient2.this));

            ZLogger.v(String.format(Locale.US, "isEnd=%b, aborted=%b", isEnd, isAborted(TtsModelClient2.this)));
            return true;
        }

        @Override
        public boolean onOpenSession() {
            super.onOpenSession();

            byte[] params = new byte[]{0x00, 0x00};
            byte[] packet = CommandContract.buildPacket((short) 11, params);
            return sendVendorData(packet).code == 0;
        }
    }

    /**
     * Sends the aac file frame by frame, used from cmd set version 0x0100 on.
     */
    public class FrameSessionTask extends TtsSessionTask {
        /**
         * Values taken from the file's 10-byte header in onOpenSession. frameNum is only used in
         * logs.
         */
        public int totalLength;
        public int frameNum;

        public FrameSessionTask(String fileName) {
            super(fileName);
        }

        @Override
        public boolean beginTransfer() {
            super.beginTransfer();
            boolean isEnd = false;
            int frameIndex = 0;
            final byte[] frameTailer = new byte[2];
            do {
                if (isAborted(TtsModelClient2.this)) {
                    break;
                }
                try {
                    // 读取帧尾
                    readCount = inputStream.read(frameTailer);
                    // 拆帧动作 读取帧尾判定终止
                    if (readCount == -1) {
                        ZLogger.w("no data to send.");
                        break;
                    }
                    // 检测结束
                    if (Arrays.equals(TtsConstants.FRAME_TAILER, frameTailer)) {
                        ZLogger.d("find tailer");
                        isEnd = true;
                        break;
                    }
                    // 获取长度
                    int length = ((frameTailer[0] << 8) & 0x0000FF00) | (frameTailer[1] & 0x000000FF);
                    byte[] frame = new byte[2 + length];
                    // 组成整帧
                    System.arraycopy(frameTailer, 0, frame, 0, 2);
                    try {
                        readCount = inputStream.read(frame, 2, length);
                    } catch (IOException e) {
                        ZLogger.w(e.toString());
                        return false;
                    }

                    if (readCount != -1) {
                        // 检查暂停状态
                        synchronized (getPauseLock(TtsModelClient2.this)) {
                            if (isPaused(TtsModelClient2.this)) {
                                if (DBG) {
                                    ZLogger.v("wait trans Ack...");
                                }
                                try {
                                    getPauseLock(TtsModelClient2.this).wait(60000);
                                } catch (InterruptedException e) {
                                    ZLogger.w(e.toString());
                                }

                                if (isPaused(TtsModelClient2.this)) {
                                    if (DBG) {
                                        ZLogger.w("wait trans timeout");
                                    }
                                    return false;
                                }
                            }
                        }
                        // 检测已退出
                        if (isAborted(TtsModelClient2.this)) {
                            ZLogger.w("already aborted, no need to send frame");
                            return false;
                        }
                        // 发送整帧
                        sendFrame(frameIndex, frame, frame.length);
                        frameIndex++;// 帧计数+1
                    }

                    // 判定结束 available==0结束
                    if (inputStream.available() == 0) {
                        ZLogger.d("available() == 0");
                        isEnd = true;
                    }
                } catch (IOException e) {
                    ZLogger.w(e.toString());
                    return false;
                }
            } while (!isEnd && !isAborted(TtsModelClient2.this));
            ZLogger.v(DBG, String.format(Locale.US, "isEnd=%b, aborted=%b", isEnd, isAborted(TtsModelClient2.this)));
            return true;
        }

        @Override
        public boolean onSessionAborted() {
            super.onSessionAborted();

            byte[] body = PacketEncoder.buildPacket(3, 0, 0, null);
            byte[] packet = CommandContract.buildPacket((short) 11, body);

            sendDataAndWaitAck(packet);
            return true;
        }

        @Override
        public boolean onSessionClosed() {
            if (DBG) {
                ZLogger.v("tailer:" + DataConverter.bytes2Hex(TtsConstants.FRAME_TAILER));
            }
            byte[] body = PacketEncoder.buildPacket(4, 0, 2, TtsConstants.FRAME_TAILER);
            byte[] packet = CommandContract.buildPacket((short) 11, body);

            sendDataAndWaitAck(packet);
            return true;
        }

        @Override
        public boolean onOpenSession() {
            super.onOpenSession();

            byte[] header = new byte[10];
            try {
                readCount = inputStream.read(header);
                if (readCount != 10) {
                    ZLogger.w("read header failed.");
                    return false;
                }
                if (DBG) {
                    ZLogger.d(String.format(Locale.US, "header:(%d)%s", header.length, DataConverter.bytes2Hex(header)));
                }

                // Bytes 1 to 3 form a 24-bit total length and bytes 4 and 5 a 16-bit frame count,
                // both big-endian. Example: bytes 4 and 5 of 0x00 0x0A give 10 frames.
                this.totalLength = ((header[1] << 16) & 0x00FFFFFF) | ((header[2] << 8) & 0x00FFFFFF) | (header[3] & 0x00FFFFFF);
                this.frameNum = ((header[4] << 8) | (header[5] & 0x00FF)) & 0xFFFF;
                ZLogger.d(String.format(Locale.US, "totalLen=%d(%06X), frameNum=%d(%04X)", totalLength, totalLength, frameNum, frameNum));

                byte[] body = PacketEncoder.buildPacket(0, 0, 10, header);
                byte[] packet = CommandContract.buildPacket((short) 11, body);

                sendDataAndWaitAck(packet);
                return true;
            } catch (IOException e) {
                ZLogger.w(e.toString());
                return false;
            }
        }

        /**
         * Splits a frame into packets of at most 512 bytes.
         */
        public final void sendFrame(final int frameIndex, final byte[] frame, final int frameLen) {
            if (DBG) {
                ZLogger.v(String.format(Locale.US, "frame>%d/%d (%d)%s",
                        frameIndex,
                        frameNum,
                        frameLen,
                        DataConverter.bytes2Hex(frame)));
            }

            int count = 0;
            int offset = 0;
            int length;

            // Example: a 1100-byte frame sends 512 bytes as type 6 (count 0), 512 as type 7 (count
            // 1) and 76 as type 8 (count 2). Offset then reaches 1100 and the loop stops.
            do {
                byte type;
                length = Math.max(frameLen - offset, 0);

                if (length <= 512) {
                    type = (byte) (count == 0 ? 5 : 8);
                } else {
                    type = (byte) (count == 0 ? 6 : 7);
                    length = 512;
                }

                byte[] payload = new byte[length];
                System.arraycopy(frame, offset, payload, 0, length);

                byte[] body = PacketEncoder.buildPacket(type, count, length, payload);
                byte[] packet = PacketEncoder.buildShortPacket(body, body.length);

                sendDataAndWaitAck(packet);
                count++;
                offset += length;
            } while (offset <= frameLen - 1);
        }
    }

    /**
     * Plays the pcm file locally over bluetooth SCO, used when soc play is disabled.
     */
    public class PcmSessionTask extends TtsSessionTask {

        public PcmSessionTask(String fileName) {
            super(fileName);
        }

        @Override
        public boolean beginTransfer() {
            super.beginTransfer();
            ZLogger.d("isBluetoothScoAvailableOffCall: " + getAudioManager(TtsModelClient2.this).isBluetoothScoAvailableOffCall());
            ZLogger.d("isBluetoothScoOn: " + getAudioManager(TtsModelClient2.this).isBluetoothScoOn());

            getAudioManager(TtsModelClient2.this).setMode(AudioManager.MODE_IN_COMMUNICATION);
            getAudioManager(TtsModelClient2.this).startBluetoothSco();
            getAudioManager(TtsModelClient2.this).setBluetoothScoOn(true);
            getAudioManager(TtsModelClient2.this).setSpeakerphoneOn(false);

            String path = getTtsDir(TtsModelClient2.this) + fileName + ".pcm";
            File file = new File(path);
            int length = (int) file.length();
            byte[] audioData = new byte[length];
            try {
                FileInputStream in;
                in = new FileInputStream(file);
                in.read(audioData);
                in.close();
            } catch (FileNotFoundException e) {
                ZLogger.w(e.toString());
                return false;
            } catch (IOException e) {
                ZLogger.w(e.toString());
                return false;
            }

            int minBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            ZLogger.v(DBG, "play " + path + ",bufsize=" + minBufferSize);
            final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
                    AudioTrack.MODE_STREAM);
            track.play();
            track.write(audioData, 0, length);
            track.stop();
            track.release();
            // replaying is set when the session opens, so playback repeats once; the flag is
            // cleared before that second pass.
            if (replaying) {
                ZLogger.d("play again");
                replaying = false;
                beginTransfer();
            } else {
                ZLogger.d("play complete");
            }
            return true;
        }

        @Override
        public boolean onSessionAborted() {
            super.onSessionAborted();
            replaying = false;
            return true;
        }

        @Override
        public boolean onSessionClosed() {
            replaying = false;
            return true;
        }

        @Override
        public boolean onOpenSession() {
            super.onOpenSession();
            setState(STATE_TTS_SESSION_PREPARED);
            replaying = true;
            return true;
        }
    }

    @Override
    public BeeError registerModel() {
        super.registerModel();
        return execute(new UserTask(0, UUID_TTS_REGISTER_MODEL) {

            @Override
            public void run() {
                super.run();
                if (getScheme() == 0) {
                    ZLogger.v(DBG, "set tts connected");
                    startSubTask(false);
                    if (setTtsConnected().code == 0) {
                        waitTaskComplete(20);
                    } else {
                        stopSubTask();
                        ZLogger.w("setTtsConnected failed");
                        return;
                    }
                }
                ZLogger.v(DBG, "load soc language");
                startSubTask(true);
                if (getLanguage().code == 0) {
                    waitTaskComplete();
                    removeTask(this);
                    notifyModelRegisted();
                } else {
                    stopSubTask();
                    ZLogger.w("load soc language failed");
                }
            }
        });
    }

    /**
     * Static accessors let the inner session tasks read and write the client's fields; they add no
     * logic of their own.
     */
    public static void closeInputStream(final TtsModelClient2 client, final BufferedInputStream bis) {
        client.closeQuietly(bis);
    }

    public static boolean setAborted(final TtsModelClient2 client, final boolean aborted) {
        client.aborted = aborted;
        return client.aborted;
    }

    public static String getTtsDir(TtsModelClient2 client) {
        return client.ttsDir;
    }

    public static boolean isPaused(TtsModelClient2 client) {
        return client.paused;
    }

    public static boolean setPaused(TtsModelClient2 client, boolean paused) {
        client.paused = paused;
        return client.paused;
    }

    public static void synthesizeText(TtsModelClient2 client, String text) {
        client.synthesize(text);
    }

    public static void startPlaybackFor(TtsModelClient2 client, String text) {
        client.startPlayback(text);
    }

    public static int currentState(TtsModelClient2 client) {
        return client.state;
    }

    public static Object getSessionLock(TtsModelClient2 client) {
        return client.sessionLock;
    }

    public static boolean isAborted(TtsModelClient2 client) {
        return client.aborted;
    }

    public static BufferedInputStream openStream(TtsModelClient2 client, String fileName) {
        return client.openAacFile(fileName);
    }

    public static Object getPauseLock(TtsModelClient2 client) {
        return client.pauseLock;
    }

    public static AudioManager getAudioManager(TtsModelClient2 client) {
        return client.audioManager;
    }
}
