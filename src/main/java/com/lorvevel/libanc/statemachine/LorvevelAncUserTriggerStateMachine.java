/*
 * Runs a user-triggered ANC fitting flow against one earbud (the agent) or, when isTws is set, two
 * earbuds, where the partner is reached through relay-wrapped commands. Raw replies passed to
 * receiveData become MSG_GET_RESPONSE messages. Each state sends its commands on enter, arms its
 * own timeout, and moves on once the per-earbud flags in mAgentInfo and mPartnerInfo show that
 * every side has finished the step. The flow goes from scenario check to Pz recording, then Sz
 * recording with Pz download, then Sz download. It then calculates new coefficients, loads
 * defaults or restores, and always ends in FinishState. FinishState closes the flow, switches ANC
 * on and reports one AncUserTriggerSettings to the listener.
 */
package com.lorvevel.libanc.statemachine;

import android.os.Message;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.statemachine.State;
import com.lorvevel.liblinker.statemachine.StateMachine;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Building an instance starts the machine at once, so the listener can get callbacks before the
 * constructor returns. In TWS mode mgr must already have a peer destination.
 */
public class LorvevelAncUserTriggerStateMachine extends StateMachine {

    private static String TAG = "AncUserTriggerStateMachine";

    /**
     * Progress labels passed to mListener.onStateUpdate from enter: STEP_RECORD by RecordPzState,
     * STEP_RECEIVE_DATA by GetSzDataState, STEP_CAL_COEF by CalculateState, STEP_RESTORE_COEF by
     * RestoreCoefState and STEP_UPDATE_COEF by UpdateCoefState. CheckScenarioState,
     * RecordSzGetPzDataState and FinishState report no label.
     */
    public static String STEP_CAL_COEF = "Calculating ANC coefficient...";
    public static String STEP_RECEIVE_DATA = "Receiving data...";
    public static String STEP_RECORD = "Recording...";
    public static String STEP_RESTORE_COEF = "Restoring ANC coefficient...";
    public static String STEP_UPDATE_COEF = "Updating ANC coefficient...";

    /**
     * Per-state limits in milliseconds, passed to Timer.schedule by startStateTimer from each
     * state's enter. A new state's timer replaces the previous one, so each value bounds one
     * state, not the whole flow. For example, Sz recording plus the full Pz download must finish
     * within 10000 ms.
     */
    private static final int TIMEOUT_CHECK_SCENARIO = 5000;
    private static final int TIMEOUT_RECORD_PZ = 5000;
    private static final int TIMEOUT_RECORD_SZ_GET_PZ_DATA = 10000;
    private static final int TIMEOUT_GET_SZ_DATA = 5000;
    private static final int TIMEOUT_CALCULATE = 20000;
    private static final int TIMEOUT_RESTORE_COEF = 4000;
    private static final int TIMEOUT_UPDATE_COEF = 4000;
    private static final int TIMEOUT_FINISH = 5000;

    /**
     * Ids stored in a state's _exitMsgID and posted by BaseState.exit when that state is left.
     * Apart from MSG_CALCULATE, which CalculateState acts on, the receiving state matches none of
     * them and just logs them as handled.
     */
    private static final int MSG_CHECK_SCENARIO = 0;
    private static final int MSG_RECORD_PZ = 1;
    private static final int MSG_RECORD_SZ_GET_PZ_DATA = 2;
    private static final int MSG_GET_SZ_DATA = 3;
    private static final int MSG_CALCULATE = 4;
    private static final int MSG_RESTORE_COEF = 5;
    private static final int MSG_UPDATE_COEF = 4;
    private static final int MSG_FINISH = 6;

    /**
     * Messages every working state reacts to. MSG_GET_RESPONSE carries a RaceStructure in obj.
     * MSG_TIMEOUT comes from StateTimeoutTask, MSG_TERMINATE from a device terminate indication in
     * receiveData, and MSG_USER_STOP from terminateManually. All states except FinishState turn
     * the last three into a move to FinishState.
     */
    private static final int MSG_GET_RESPONSE = 16;
    private static final int MSG_TIMEOUT = 32;
    private static final int MSG_TERMINATE = 33;
    private static final int MSG_USER_STOP = 34;

    /**
     * Result codes passed to AncUserTriggerSettings.setStatus by notifyResult. FinishState picks
     * one from the failure and outcome flags through a fixed priority chain. Only
     * CODE_UPDATE_NEW_COEFFICIENT makes notifyResult attach offsets and coefficient data.
     */
    private static final int CODE_UPDATE_NEW_COEFFICIENT = 0;
    private static final int CODE_RESTORE_FACTORY_COEFFICIENT = 1;
    private static final int CODE_CHOOSE_TO_DEFAULT_FILTER = 2;
    private static final int CODE_MISMATCHED_EAR_TIPS = 3;
    private static final int CODE_LOOSE_WEARING = 4;
    private static final int CODE_TERMINATE_BY_USER = 10;
    private static final int CODE_TERMINATE_BY_DEVICE = 11;
    private static final int CODE_CHECK_SCENARIO_ERROR = 12;
    private static final int CODE_SILENCE_ENVIRONMENT_ERROR = 13;
    private static final int CODE_COMMAND_RESPONSE_ERROR = 14;
    private static final int CODE_DATA_ERROR = 15;
    private static final int CODE_TIMEOUT = 16;
    private static final int CODE_CALCULATE_FAIL = 17;

    /**
     * Action and data-type values written into bytes 9 and 10 of genRecordRequestCmd. Replies
     * carry them back at payload[3] and payload[4], and the states compare those bytes against
     * these fields to tell a record reply from a data-request reply and Pz from Sz.
     */
    private int RECORD_ACTION = 0;
    private int REQUEST_ACTION = 1;
    private int DATA_TYPE_PZ = 0;
    private int DATA_TYPE_SZ = 1;

    /**
     * One instance of each state, all added with a null parent. That makes a flat machine: each
     * processMessage handles or defers everything itself and always returns true.
     */
    private State mCheckScenarioState = new CheckScenarioState();
    private State mRecordPzState = new RecordPzState();
    private State mRecordSzGetPzDataState = new RecordSzGetPzDataState();
    private State mGetSzDataState = new GetSzDataState();
    private State mCalculateState = new CalculateState();
    private State mRestoreCoefState = new RestoreCoefState();
    private State mUpdateCoefState = new UpdateCoefState();
    private State mFinishState = new FinishState();

    private LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Receives onStateUpdate progress labels and, once per run, onResultUpdate with the final
     * settings.
     */
    private LorvevelAncUserTriggerStateListener mListener;

    private LorvevelAncMgr mMgr = null;
    /**
     * First two bytes of the peer destination, copied into every relayed command by genRelayCmd.
     * Set only when isTws, so relayed commands may only be built in TWS mode.
     */
    private byte[] mDst = null;

    private boolean mIsTws = false;
    /**
     * Decides which side the agent's values fill in notifyResult: true puts agent data in the
     * right fields and partner data in the left.
     */
    private boolean mIsAgentRight = false;

    /**
     * Failure flags. They are set by the states, by receiveData (device terminate), by
     * terminateManually and by StateTimeoutTask, and then read only by FinishState. Their order in
     * FinishState's chain decides which cause wins when several are set.
     */
    private boolean mIsChechScenarioFail = false;
    private boolean mIsWrongData = false;
    private boolean mIsTerminateByUser = false;
    private boolean mIsRecordPzFail = false;
    private boolean mIsCmdStatusFail = false;
    private boolean mIsTimeout = false;
    private boolean mIsDeviceTerminate = false;
    private boolean mIsCalculateFail = false;

    /**
     * Outcome flags. mIsUpdateCoef is set on entering UpdateCoefState. The other four record why
     * default coefficients replaced a calculation, and FinishState combines each with
     * mIsUpdateCoef to pick the result code.
     */
    private boolean mIsUpdateCoef = false;
    private boolean mIsRestoreCoef = false;
    private boolean mIsChooseToDefaultFilter = false;
    private boolean mIsMismatchedEarTips = false;
    private boolean mIsLooseWearing = false;

    /**
     * Set right before notifyResult in every reporting path. After that FinishState's enter and
     * processMessage return early, so the listener gets one result per run.
     */
    private boolean mIsFlowFinished = false;

    /**
     * Stays -1 until FinishState picks a code, and is reported as-is by notifyResult.
     */
    private int mStatusCode = -1;

    /**
     * At most one pending timeout. startStateTimer cancels the old Timer before scheduling, and
     * StateTimeoutTask clears the field when it fires.
     */
    private TimerTask mTimeoutTaskForStateTimeout;
    private Timer mTimerForStateTimeout;

    /**
     * Per-earbud progress and data. The partner record is allocated even without TWS, so
     * notifyResult can read its -1 defaults for the missing side.
     */
    private AncUserTriggerInfo mAgentInfo = null;
    private AncUserTriggerInfo mPartnerInfo = null;

    /**
     * Timing log state. mPreAction names the step whose duration recordTimeTag appends next,
     * mPreTime marks when that step began, and mInitTime marks the start of the whole flow for the
     * total in notifyResult.
     */
    private String mPreAction = "CheckScenario";
    private String mTimeReport = "Time Report\n";
    private int mPreTime = 0;
    private int mInitTime = 0;

    /**
     * Read from AncUserTriggerUtils on entering CalculateState. Only the value 1 enables the
     * mobile-status fallback to default coefficients.
     */
    private int mRestoreOnStatus = -1;

    /**
     * ANC filter indexes. Current comes from the 2305 reply in CheckScenarioState, default from
     * the UT status reply, and target from the update-coefficient reply. Final is copied from the
     * agent's ancFilterIndex when the ANC-on reply arrives, and is reported through setFilter; it
     * stays -1 if ANC on is never confirmed.
     */
    private int mCurrentAncIndex = -1;
    private int mTargetAncIndex = -1;
    private int mDefaultAncIndex = -1;
    private int mFinalAncIndex = -1;

    public LorvevelAncUserTriggerStateMachine(String name, LorvevelAncMgr mgr, boolean isTws, boolean isAgentRight, LorvevelAncUserTriggerStateListener listener) {
        super(name);

        // Both clocks start here, so the first time-report line measures the span from
        // construction until the scenario check ends.
        mInitTime = (int) System.currentTimeMillis();
        mPreTime = (int) System.currentTimeMillis();

        mMgr = mgr;
        mIsTws = isTws;
        if (mIsTws) {
            // Only the first two bytes of this array are used, by genRelayCmd.
            mDst = mMgr.getAwsPeerDst().toRaw();
        }

        mIsAgentRight = isAgentRight;
        mListener = listener;

        mAgentInfo = new AncUserTriggerInfo();
        mPartnerInfo = new AncUserTriggerInfo();

        // Add state in hierarchy
        addState(mCheckScenarioState, null);
        addState(mRecordPzState, null);
        addState(mRecordSzGetPzDataState, null);
        addState(mGetSzDataState, null);
        addState(mCalculateState, null);
        addState(mRestoreCoefState, null);
        addState(mUpdateCoefState, null);
        addState(mFinishState, null);
        // CheckScenarioState sends nothing on enter. The flow waits for a race-id 2305 reply,
        // passed in through receiveData, before it requests the UT status.
        setInitialState(mCheckScenarioState);
        // Called last so that every state and the initial state are registered before the machine
        // begins running states.
        start();
    }

    /**
     * Appends "<previous label>: <ms since the last tag>" and makes preAction the label for the
     * next line. For example, if mPreAction is "RecordPz" and 1200 ms have passed, calling
     * recordTimeTag("RecordPzDone") appends "RecordPz: 1200". Two calls in a row, as in the Pz
     * download, leave a near-zero line for the first label. The int casts keep only the low 32
     * bits of the clock, but differences between two such values still give the elapsed
     * milliseconds.
     */
    private void recordTimeTag(String preAction) {
        int cur = (int) System.currentTimeMillis();
        int duration = cur - mPreTime;

        // The clock is read a second time here, so the few milliseconds between the two reads
        // count toward no step.
        mPreTime = (int) System.currentTimeMillis();
        mTimeReport = mTimeReport + String.format(Locale.US, "%s: %d\n", mPreAction, duration);

        mPreAction = preAction;
    }

    /**
     * Cancels any pending timeout, then schedules a single-shot StateTimeoutTask on a new Timer.
     * If scheduling throws, the exception is only logged and the current state runs with no
     * timeout.
     */
    private void startStateTimer(int timeout) {
        try {
            stopRspTimer();
            mTimerForStateTimeout = new Timer();
            mTimeoutTaskForStateTimeout = new StateTimeoutTask();
            mTimerForStateTimeout.schedule(mTimeoutTaskForStateTimeout, timeout);
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    /**
     * Timer.cancel discards the scheduled task but does not stop a task already running. Nulling
     * the field makes a second call do nothing.
     */
    private void stopRspTimer() {
        try {
            if (mTimerForStateTimeout != null) {
                mTimerForStateTimeout.cancel();
                mTimerForStateTimeout = null;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    /**
     * Entry point for every reply from the agent (isRelay false) or the partner (isRelay true). It
     * filters and classifies each reply and posts a message, so all flow logic runs inside the
     * states. Synchronized on the machine, so concurrent callers are handled one at a time.
     */
    public synchronized final void receiveData(boolean isRelay, byte[] rsp) {
        gLogger.d(TAG, String.format("(%s) receiveData: %s",
                isRelay ? "partner" : "agent", Converter.byte2HexStr(rsp)));

        // Parsing comes before the relay check, so rsp must be at least 7 bytes even for a reply
        // that will be dropped; otherwise the constructor throws.
        RaceStructure race = new RaceStructure(isRelay, rsp);
        // Without TWS no partner exists, so relayed replies are ignored instead of setting partner
        // flags.
        if (isRelay && !mIsTws) {
            return;
        }

        // 91: response, 93: notification
        if (race.getRespType() == RaceType.RESPONSE || race.getRespType() == RaceType.INDICATION) {
            // Only a 3603 indication with at least 15 payload bytes and payload[12] == 10 is
            // treated as a terminate notice. Other 3603 indications fall through and reach the
            // current state as normal responses. For example, a payload with [12] = 10 and [14] =
            // 2 logs "ESCO" and posts MSG_TERMINATE.
            if (race.getRespType() == RaceType.INDICATION && race.getRaceId() == 3603) {
                // device terminate notification; a user stop (reason 6) is skipped
                gLogger.d(TAG, "getAncUserTriggerNotification: " + Converter.byte2HexStr(rsp));
                byte[] tmpPayload = race.getPayload();
                if (tmpPayload.length >= 15 && tmpPayload[12] == 10) {
                    byte reason = tmpPayload[14];
                    if (reason == 6) {
                        gLogger.d(TAG, String.format("skip device terminate notification: %s", getTerminateReason(reason)));
                        return;
                    } else {
                        gLogger.d(TAG, String.format("device terminate notification: %s", getTerminateReason(reason)));
                        // Set before MSG_TERMINATE is posted, so FinishState's enter sees it and
                        // reports CODE_TERMINATE_BY_DEVICE without sending end-of-flow commands.
                        mIsDeviceTerminate = true;

                        Message msg = new Message();
                        msg.what = MSG_TERMINATE;
                        sendMessage(msg);
                        return;
                    }
                }
            }

            // The current state decides what the reply means. States defer race ids they don't
            // expect, so a reply that arrives early waits for a later state.
            Message msgResponse = new Message();
            msgResponse.what = MSG_GET_RESPONSE;
            msgResponse.obj = race;
            sendMessage(msgResponse);
        }
    }

    /**
     * Can be called from any thread. The flag is set before MSG_USER_STOP is posted, so
     * FinishState's chain reports CODE_TERMINATE_BY_USER. Once FinishState is current,
     * MSG_USER_STOP is ignored and the end sequence continues.
     */
    public final void terminateManually() {
        gLogger.d(TAG, "Terminate manually");

        mIsTerminateByUser = true;

        Message msg = new Message();
        msg.what = MSG_USER_STOP;
        sendMessage(msg);
    }

    /**
     * Wakes any thread that is waiting on this machine's monitor once the machine halts.
     */
    @Override
    protected final void onHalting() {
        gLogger.d(TAG, "halting");
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Fills a fixed 12-byte template: action goes to byte 9, data type to byte 10 and packet id to
     * byte 11. The byte cast keeps only the low 8 bits of each value. Recording uses packet 0, and
     * data requests number their packets from 1.
     */
    private byte[] genRecordRequestCmd(boolean isRelay, int action, int dataType, int pktId) {
        byte[] cmd = {0x05, 0x5A, 0x08, 0x00, 0x16, 0x0E, 0x02, 0x03, 0x00, 0x00, 0x00, 0x00};
        cmd[9] = (byte) action;
        cmd[10] = (byte) dataType;
        cmd[11] = (byte) pktId;

        if (isRelay) {
            return genRelayCmd(cmd);
        } else {
            return cmd;
        }
    }

    /**
     * Uses the same template as genRecordRequestCmd with bytes 9 to 11 set to 2, 0, 1. The 3606
     * branch in CheckScenarioState recognizes the reply by payload[3] == 2, the echo of byte 9.
     */
    private byte[] genGetUtStatusCmd(boolean isRelay) {
        byte[] cmd = {0x05, 0x5A, 0x08, 0x00, 0x16, 0x0E, 0x02, 0x03, 0x00, 0x02, 0x00, 0x01};
        if (isRelay) {
            return genRelayCmd(cmd);
        } else {
            return cmd;
        }
    }

    private byte[] genAncOffCmd(boolean isRelay) {
        byte[] cmd = {0x05, 0x5A, 0x05, 0x00, 0x06, 0x0E, 0x00, 0x0B, 0x01};
        if (isRelay) {
            return genRelayCmd(cmd);
        } else {
            return cmd;
        }
    }

    /**
     * Builds the ANC-on frame for the agent only; it is never relay-wrapped. The filter index goes
     * into byte 8, and the template is chosen by index range: 1 to 4 leave byte 9 at 0x00, and 9
     * to 11 set it to 0x04. For example, ancFilterIndex 10 gives byte 8 = 0x0A and byte 9 = 0x04.
     * Other indexes, including -1 when no default index was read, take the fixed 9-byte frame.
     */
    private byte[] genAncOnCmd() {
        if (mAgentInfo.ancFilterIndex == 1 || mAgentInfo.ancFilterIndex == 2 || mAgentInfo.ancFilterIndex == 3 || mAgentInfo.ancFilterIndex == 4) {
            byte[] cmd = {0x05, 0x5A, 0x07, 0x00, 0x06, 0x0E, 0x00, 0x0A, 0x00, 0x00, 0x01};
            cmd[8] = (byte) mAgentInfo.ancFilterIndex;
            return cmd;
        } else if (mAgentInfo.ancFilterIndex == 9 ||
                mAgentInfo.ancFilterIndex == 10 ||
                mAgentInfo.ancFilterIndex == 11) {
            byte[] cmd = {0x05, 0x5A, 0x07, 0x00, 0x06, 0x0E, 0x00, 0x0A, 0x00, 0x04, 0x01};
            cmd[8] = (byte) mAgentInfo.ancFilterIndex;
            return cmd;
        } else {
            return new byte[]{0x05, 0x5A, 0x05, 0x00, 0x06, 0x0E, 0x00, 0x0B, 0x01};
        }
    }

    /**
     * The status byte goes into byte 7. The states send 0 to clear or end the UT flow and 1 to
     * start the scenario check, to the agent and, in TWS mode, also relayed to the partner.
     */
    private byte[] genStartEndUTCmd(boolean isRelay, byte status) {
        byte[] cmd = {0x05, 0x5A, 0x04, 0x00, 0x13, 0x0E, 0x02, 0x00};
        cmd[7] = status;
        if (isRelay) {
            return genRelayCmd(cmd);
        } else {
            return cmd;
        }
    }

    /**
     * A fixed 16-byte frame with no variable fields. RestoreCoefState waits for a race-id 3604
     * reply to it from each side.
     */
    private byte[] genRestoreCoefCmd(boolean isRelay) {
        byte[] cmd = {0x05, 0x5A, 0x0C, 0x00, 0x14, 0x0E, 0x00, 0x02,
                0x13, 0x00, 0x00, 0x00, 0x00, 0x12, 0x00, 0x00};
        if (isRelay) {
            return genRelayCmd(cmd);
        } else {
            return cmd;
        }
    }

    private byte[] genUpdateCoefCmd(boolean isRelay) {
        // Layout: 16 header bytes, then a 4-byte uuThrd at offset 16, then 188 coefficient bytes
        // at offset 20, for 208 bytes in all. The length field then holds 204 (0xCC, 0x00).
        // resultCoef must be non-null and hold at least 188 bytes, or System.arraycopy throws.
        int payloadSize = 200 + 8;
        byte[] cmd = new byte[payloadSize];
        cmd[0] = 0x05;
        cmd[1] = 0x5A;
        // length field counts the bytes after itself
        cmd[2] = (byte) ((payloadSize - 4) & 0xff);
        cmd[3] = (byte) (((payloadSize - 4) >> 8) & 0xff);
        cmd[4] = 0x14;
        cmd[5] = 0x0E;
        cmd[6] = 0x00;
        cmd[7] = 0x02;
        cmd[8] = 0x11;
        cmd[9] = 0x02;
        cmd[10] = 0;
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = 0x12;
        cmd[14] = (byte) 0xC0;
        cmd[15] = 0x00;

        if (isRelay) {
            // The partner's values go in the relayed frame and the agent's in the direct one. Each
            // side therefore gets its own calculated or default coefficients.
            System.arraycopy(Converter.intToByteArray(mPartnerInfo.uuThrd), 0, cmd, 16, 4);
            System.arraycopy(mPartnerInfo.resultCoef, 0, cmd, 20, 188);
            return genRelayCmd(cmd);
        } else {
            System.arraycopy(Converter.intToByteArray(mAgentInfo.uuThrd), 0, cmd, 16, 4);
            System.arraycopy(mAgentInfo.resultCoef, 0, cmd, 20, 188);
            return cmd;
        }
    }

    private byte[] genRelayCmd(final byte[] cmd) {
        // Prefixes 8 header bytes. The length field is 4 + cmd.length, stored low byte first,
        // which counts the 4 header bytes after it plus the wrapped frame. For example, a 12-byte
        // record request becomes a 20-byte frame with data[2] = 16.
        byte[] data = new byte[8 + cmd.length];
        data[0] = 0x05;
        data[1] = 0x5A;
        data[2] = (byte) ((4 + cmd.length) & 0xff);
        data[3] = (byte) (((4 + cmd.length) >> 8) & 0xff);
        // relay command id, followed by the peer destination
        data[4] = 0x01;
        // Needs mDst to hold at least two bytes. mDst is set only in TWS mode, so a relay built
        // without TWS throws.
        data[5] = 0x0D;
        data[6] = mDst[0];
        data[7] = mDst[1];
        System.arraycopy(cmd, 0, data, 8, cmd.length);

        return data;
    }

    /**
     * Turns a terminate reason byte into a log label only; it doesn't affect control flow. Values
     * not listed, such as 4, give "UNKNOWN".
     */
    private String getTerminateReason(final byte reason) {
        String res = "UNKNOWN";
        switch (reason) {
            case 0: {
                res = "Partner Terminate";
                break;
            }
            case 1: {
                res = "A2DP";
                break;
            }
            case 2: {
                res = "ESCO";
                break;
            }
            case 3: {
                res = "RHO";
                break;
            }
            case 5: {
                res = "OTHER";
                break;
            }
            case 6: {
                res = "STOP";
                break;
            }
            default:
                break;
        }
        return res;
    }

    /**
     * Walks the downloaded Pz blob as type/length/value entries. Type 3 chunks are joined into a
     * 3600-byte FIR buffer, type 2 gives the FF and FB calibration gains, type 1 gives uuThrd, and
     * type 4 gives pzFirStatus. It then writes the FIR input file and derives pzStatus and
     * wearingStatus. It returns false only when no FIR data was found. A length that runs past the
     * blob or the buffer throws, and RecordSzGetPzDataState's catch turns that into a data error.
     */
    private boolean parsePzData(boolean isRelay) {
        byte[] buffer = new byte[3600];
        byte[] pzData;
        int idx = 0;
        int firDataLen = 0;
        int tmpLen = 0;
        int length = 0;

        if (isRelay) {
            pzData = mPartnerInfo.pzData;
        } else {
            pzData = mAgentInfo.pzData;
        }

        length = pzData.length;

        // each entry: type (1 byte), length (2 bytes, little endian), data
        while (idx < length) {
            // Example: the bytes 3, 0x10, 0x00 followed by 16 data bytes give tmpLen 16. Those
            // bytes go to buffer[firDataLen] onward, and idx moves 19 bytes to the next entry.
            if (pzData[idx] == 3) {
                tmpLen = Converter.bytesToU16(pzData[idx + 2], pzData[idx + 1]);
                System.arraycopy(pzData, idx + 3, buffer, firDataLen, tmpLen);
                firDataLen += tmpLen;
                idx += (tmpLen + 3);
            } else if (pzData[idx] == 2) {
                // tmpLen is used only for skipping. The two gains are always read from the four
                // bytes after the header as shorts, low byte first, and then widened to float.
                tmpLen = Converter.bytesToU16(pzData[idx + 2], pzData[idx + 1]);

                gLogger.d(TAG, String.format(Locale.US, "parsePzData: length of CalibrateGain=%d", tmpLen));

                if (isRelay) {
                    mPartnerInfo.ffCalibrateGain = Converter.bytesToShort(pzData[idx + 4], pzData[idx + 3]);
                    mPartnerInfo.fbCalibrateGain = Converter.bytesToShort(pzData[idx + 6], pzData[idx + 5]);
                } else {
                    mAgentInfo.ffCalibrateGain = Converter.bytesToShort(pzData[idx + 4], pzData[idx + 3]);
                    mAgentInfo.fbCalibrateGain = Converter.bytesToShort(pzData[idx + 6], pzData[idx + 5]);
                }

                gLogger.d(TAG, String.format(Locale.US, "parsePzData: (%s) ffCalibrateGain=%f",
                        isRelay? "partner": "agent",
                        isRelay? mPartnerInfo.ffCalibrateGain: mAgentInfo.ffCalibrateGain));
                gLogger.d(TAG, String.format(Locale.US, "parsePzData: (%s) fbCalibrateGain=%f",
                        isRelay? "partner": "agent",
                        isRelay? mPartnerInfo.fbCalibrateGain: mAgentInfo.fbCalibrateGain));

                idx = idx + 3 + tmpLen;
            } else if (pzData[idx] == 1) {
                // All tmpLen bytes go to bytesToInt32, so the length the device sends fixes how
                // many bytes form uuThrd.
                tmpLen = Converter.bytesToU16(pzData[idx + 2], pzData[idx + 1]);
                byte[] uuThrd = new byte[tmpLen];
                System.arraycopy(pzData, idx + 3, uuThrd, 0, tmpLen);
                if (isRelay) {
                    mPartnerInfo.uuThrd = Converter.bytesToInt32(uuThrd);
                } else {
                    mAgentInfo.uuThrd = Converter.bytesToInt32(uuThrd);
                }
                gLogger.d(TAG, String.format(Locale.US, "parsePzData: (%s) uuThrd=%d",
                        isRelay? "partner": "agent",
                        isRelay? mPartnerInfo.uuThrd: mAgentInfo.uuThrd));

                idx = idx + 3 + tmpLen;
            } else if (pzData[idx] == 4) {
                // Only the first two value bytes are read as pzFirStatus; the rest of tmpLen is
                // skipped.
                tmpLen = Converter.bytesToU16(pzData[idx + 2], pzData[idx + 1]);
                if (isRelay) {
                    mPartnerInfo.pzFirStatus = Converter.bytesToShort(pzData[idx + 4], pzData[idx + 3]);
                } else {
                    mAgentInfo.pzFirStatus = Converter.bytesToShort(pzData[idx + 4], pzData[idx + 3]);
                }

                gLogger.d(TAG, String.format(Locale.US, "parsePzData: (%s) pzFirStatus=%d",
                        isRelay? "partner": "agent",
                        isRelay? mPartnerInfo.pzFirStatus: mAgentInfo.pzFirStatus));

                idx = idx + 3 + tmpLen;
            } else {
                // An unknown type advances one byte at a time, hunting for the next known type
                // byte instead of skipping a whole entry.
                gLogger.d(TAG, String.format(Locale.US, "parsePzData: (%s) unknown data type=%d",
                        isRelay? "partner": "agent", pzData[idx]));
                idx = idx + 1;
            }
        }

        // Without FIR data no file is written and isGenPzFirFileDone stays false.
        // RecordSzGetPzDataState then cannot advance and ends by timeout.
        if (firDataLen == 0) {
            gLogger.d(TAG, String.format("parsePzData: not contain Pz FIR data"));
            return false;
        }

        // The whole 3600-byte buffer is passed, including its zero tail past firDataLen.
        boolean result;
        if (isRelay) {
            result = AncUserTriggerUtils.genPzFirInputFile(AgentPartnerEnum.PARTNER, buffer);
            mPartnerInfo.isGenPzFirFileDone  = result;
            if (result) {
                mPartnerInfo.pzStatus = AncUserTriggerUtils.getPzStatus(AgentPartnerEnum.PARTNER, mPartnerInfo.pzFirStatus);
                // Both flags must be true before RecordSzGetPzDataState moves on. A pzStatus of -1
                // therefore blocks the flow until the timeout, even though the FIR file was
                // written.
                mPartnerInfo.isGenPzFileDone = mPartnerInfo.pzStatus != -1;
                mPartnerInfo.wearingStatus = AncUserTriggerUtils.getWearingStatus(AgentPartnerEnum.PARTNER, mPartnerInfo.pzFirStatus);
            }
        } else {
            result = AncUserTriggerUtils.genPzFirInputFile(AgentPartnerEnum.AGENT, buffer);
            mAgentInfo.isGenPzFirFileDone = result;
            if (result) {
                mAgentInfo.pzStatus = AncUserTriggerUtils.getPzStatus(AgentPartnerEnum.AGENT, mAgentInfo.pzFirStatus);
                mAgentInfo.isGenPzFileDone = mAgentInfo.pzStatus != -1;
                mAgentInfo.wearingStatus = AncUserTriggerUtils.getWearingStatus(AgentPartnerEnum.AGENT, mAgentInfo.pzFirStatus);
            }
        }

        gLogger.d(TAG, String.format(Locale.US, "parsePzData: (%s) isGenPzFirFileDone=%s, pzStatus=%d, isGenPzFileDone=%s, wearingStatus=%d",
                isRelay ? "partner": "agent",
                isRelay? mPartnerInfo.isGenPzFirFileDone: mAgentInfo.isGenPzFirFileDone,
                isRelay? mPartnerInfo.pzStatus: mAgentInfo.pzStatus,
                isRelay? mPartnerInfo.isGenPzFileDone: mAgentInfo.isGenPzFileDone,
                isRelay? mPartnerInfo.wearingStatus: mAgentInfo.wearingStatus));

        // Returns true even when file generation failed; that outcome is carried only by the flags
        // set above.
        return true;
    }

    /**
     * Same type/length/value walk as parsePzData. Type 5 chunks are joined into a 3040-byte buffer
     * and type 6 gives szStatus. If no type 5 data is present, isGenSzFileDone stays false and
     * GetSzDataState waits until its timeout.
     */
    private boolean parseSzData(boolean isRelay) {
        byte[] buffer = new byte[3040];
        byte[] szData;
        int idx = 0;
        int dataLen = 0;
        int tmpLen = 0;
        int length = 0;

        if (isRelay) {
            szData = mPartnerInfo.szData;
        } else {
            szData = mAgentInfo.szData;
        }

        length = szData.length;

        // each entry: type (1 byte), length (2 bytes, little endian), data
        while (idx < length) {
            if (szData[idx] == 5) {
                tmpLen = Converter.bytesToU16(szData[idx + 2], szData[idx + 1]);
                System.arraycopy(szData, idx + 3, buffer, dataLen, tmpLen);
                dataLen += tmpLen;
                idx += (tmpLen + 3);
            } else if (szData[idx] == 6) {
                tmpLen = Converter.bytesToU16(szData[idx + 2], szData[idx + 1]);
                if (isRelay) {
                    mPartnerInfo.szStatus = Converter.bytesToShort(szData[idx + 4], szData[idx + 3]);
                } else {
                    mAgentInfo.szStatus = Converter.bytesToShort(szData[idx + 4], szData[idx + 3]);
                }

                gLogger.d(TAG, String.format(Locale.US, "parseSzData: (%s) szStatus=%d",
                        isRelay? "partner": "agent",
                        isRelay? mPartnerInfo.szStatus: mAgentInfo.szStatus));

                idx = idx + 3 + tmpLen;
            } else {
                gLogger.d(TAG, String.format(Locale.US, "parseSzData: (%s) unknown data type=%d",
                        isRelay? "partner": "agent", szData[idx]));
                idx = idx + 1;
            }
        }

        if (dataLen == 0) {
            gLogger.d(TAG, String.format("parseSzData: not contain Sz data"));
            return false;
        }

        // The generation result goes straight into isGenSzFileDone, which GetSzDataState requires
        // before choosing calculate, default or restore.
        if (isRelay) {
            mPartnerInfo.isGenSzFileDone = AncUserTriggerUtils.genSzInputFile(AgentPartnerEnum.PARTNER, buffer);
        } else {
            mAgentInfo.isGenSzFileDone = AncUserTriggerUtils.genSzInputFile(AgentPartnerEnum.AGENT, buffer);
        }

        gLogger.d(TAG, String.format("parseSzData: (%s) isGenSzFileDone=%s",
                isRelay? "partner": "agent",
                isRelay? mPartnerInfo.isGenSzFileDone: mAgentInfo.isGenSzFileDone));

        return true;
    }

    /**
     * Loads the stored default coefficients into resultCoef, the agent's first and then the
     * partner's in TWS mode. It fails if either lookup returns null, and in that case the agent's
     * resultCoef has already been replaced. uuThrd is left unchanged, so an update with defaults
     * still sends the measured or calculated threshold.
     */
    private boolean getDefaultCoef() {
        Object[] result = AncUserTriggerUtils.getDefaultAncCoef(AgentPartnerEnum.AGENT);
        if (result == null) {
            return false;
        }

        mAgentInfo.resultCoef = (byte[]) result[0];

        if (!mIsTws) {
            return true;
        }

        result = AncUserTriggerUtils.getDefaultAncCoef(AgentPartnerEnum.PARTNER);
        if (result == null) {
            return false;
        }

        mPartnerInfo.resultCoef = (byte[]) result[0];

        return true;
    }

    /**
     * Builds and delivers the one result of the run. It closes the time report, sets the manager's
     * response timeout to TIMEOUT_RACE_CMD_NOT_RSP, and fills the settings. Offsets and
     * coefficient data are filled only for CODE_UPDATE_NEW_COEFFICIENT, while status fields are
     * always filled, with partner values left at -1 without TWS.
     */
    private void notifyResult() {
        recordTimeTag("EndFlowdone");
        mMgr.setRespTimeout(LorvevelAncMgr.TIMEOUT_RACE_CMD_NOT_RSP);
        gLogger.d(TAG, mTimeReport);

        // Total span since construction, logged only; it does not go into the settings.
        int duration = (int) System.currentTimeMillis() - mInitTime;
        gLogger.d(TAG, String.format(Locale.US, "Total time: %d", duration));

        AncUserTriggerSettings settings = new AncUserTriggerSettings();
        settings.setStatus(mStatusCode);
        settings.setInputPath(AncUserTriggerUtils.INPUT_FOLDER);
        settings.setOutputPath(AncUserTriggerUtils.OUTPUT_FOLDER);

        // Example: with the agent on the right in TWS mode, the agent's uuThrd and resultCoef
        // become the right offset and data, and the partner's become the left. Without TWS only
        // the agent's side is set.
        if (mStatusCode == CODE_UPDATE_NEW_COEFFICIENT) {
            if (mIsAgentRight) {
                settings.setRightAncOffset(mAgentInfo.uuThrd);
                settings.setRightAncData(mAgentInfo.resultCoef);
                if (mIsTws) {
                    settings.setLeftAncOffset(mPartnerInfo.uuThrd);
                    settings.setLeftAncData(mPartnerInfo.resultCoef);
                }
            } else {
                settings.setLeftAncOffset(mAgentInfo.uuThrd);
                settings.setLeftAncData(mAgentInfo.resultCoef);
                if (mIsTws) {
                    settings.setRightAncOffset(mPartnerInfo.uuThrd);
                    settings.setRightAncData(mPartnerInfo.resultCoef);
                }
            }
        }

        // mFinalAncIndex is -1 unless FinishState saw the ANC-on reply before reporting.
        settings.setFilter(mFinalAncIndex);
        if (mIsAgentRight) {
            settings.setRightWearingStatus(mAgentInfo.wearingStatus);
            settings.setLeftWearingStatus(mPartnerInfo.wearingStatus);

            settings.setRightPzFirStatus(mAgentInfo.pzFirStatus);
            settings.setLeftPzFirStatus(mPartnerInfo.pzFirStatus);

            settings.setRightPzStatus(mAgentInfo.pzStatus);
            settings.setLeftPzStatus(mPartnerInfo.pzStatus);

            settings.setRightSzStatus(mAgentInfo.szStatus);
            settings.setLeftSzStatus(mPartnerInfo.szStatus);

            settings.setRightMobileStatus(mAgentInfo.mobileStatus);
            settings.setLeftMobileStatus(mPartnerInfo.mobileStatus);

            settings.setRightFFGainStatus(mAgentInfo.ffGainStatus);
            settings.setLeftFFGainStatus(mPartnerInfo.ffGainStatus);
        } else {
            settings.setLeftWearingStatus(mAgentInfo.wearingStatus);
            settings.setRightWearingStatus(mPartnerInfo.wearingStatus);

            settings.setLeftPzFirStatus(mAgentInfo.pzFirStatus);
            settings.setRightPzFirStatus(mPartnerInfo.pzFirStatus);

            settings.setLeftPzStatus(mAgentInfo.pzStatus);
            settings.setRightPzStatus(mPartnerInfo.pzStatus);

            settings.setLeftSzStatus(mAgentInfo.szStatus);
            settings.setRightSzStatus(mPartnerInfo.szStatus);

            settings.setLeftMobileStatus(mAgentInfo.mobileStatus);
            settings.setRightMobileStatus(mPartnerInfo.mobileStatus);

            settings.setLeftFFGainStatus(mAgentInfo.ffGainStatus);
            settings.setRightFFGainStatus(mPartnerInfo.ffGainStatus);
        }

        mListener.onResultUpdate(settings);
    }

    /**
     * Runs on the Timer's own thread, not the machine's. It only flags and posts MSG_TIMEOUT, and
     * the state that is current when the message is processed decides what to do with it.
     */
    class StateTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            gLogger.d(TAG, String.format("%s: ERROR_TIMEOUT", getCurrentState().getName()));

            try {
                // it's timeout, no need to cancel
                mTimerForStateTimeout = null;

                // Set before posting, so FinishState's chain can report CODE_TIMEOUT after the end
                // sequence completes.
                mIsTimeout = true;
                Message msg = new Message();
                msg.what = MSG_TIMEOUT;
                sendMessage(msg);
            } catch (Exception e) {
                gLogger.e(e);
            }
        }
    }

    /**
     * Progress and data for one earbud. No shown code sets its flags back to false, so each
     * instance records a single run, and the TWS checks read an agent flag together with the
     * matching partner flag.
     */
    class AncUserTriggerInfo {

        public boolean isClearFlowDone = false;
        public boolean isCheckScenario = false;

        public boolean isStartRecordPz = false;
        public boolean isRecordPzDone = false;
        /**
         * Download cursors. pzPollPacketIndex is the next packet expected: 0 means the download
         * hasn't started, and packets are numbered from 1. pzPollByteIndex is the write offset
         * into pzData. The download ends once the index passes pzDataPacketCnt; for example, a
         * count of 3 requests packets 1, 2 and 3, and after the third the index is 4.
         */
        public int pzPollByteIndex = 0;
        public int pzPollPacketIndex = 0;
        public int pzDataPacketCnt = 0;
        public int pzDataSize = 0;
        public byte[] pzData = null;
        public boolean isPollPzDone = false;

        public boolean isStartRecordSz = false;
        public boolean isRecordSzDone = false;
        /**
         * Sz counterparts of the Pz download cursors, used the same way by GetSzDataState.
         */
        public int szPollByteIndex = 0;
        public int szPollPacketIndex = 0;
        public int szDataPacketCnt = 0;
        public int szDataSize = 0;
        public byte[] szData = null;
        public boolean isPollSzDone = false;

        public boolean isGenPzFirFileDone = false;
        public boolean isGenPzFileDone = false;
        public boolean isGenSzFileDone = false;

        public boolean isRestoreCoefDone = false;
        public boolean isUpdateCoefDone = false;
        public boolean isFinishFlowDone = false;
        public boolean isAncOn = false;

        /**
         * ancFilterIndex feeds genAncOnCmd. The status fields keep -1 until measured or
         * calculated, and notifyResult reports -1 as-is for a side that never got one.
         */
        public int ancFilterIndex = 0;
        public int mobileStatus = -1;
        public int uuThrd = -1;
        public float ffCalibrateGain = 0.0f;
        public float fbCalibrateGain = 0.0f;
        public int pzFirStatus = -1;
        public int pzStatus = -1;
        public int szStatus = -1;
        public int wearingStatus = -1;
        public byte[] resultCoef = null;
        public double ffGain = -1.0f;
        public int ffGainStatus = -1;

        public AncUserTriggerInfo() {
        }
    }

    /**
     * Splits a raw reply into fields: type at byte 1, race id from bytes 4 (low) and 5 (high),
     * status at byte 6, and the payload from byte 7 on. Payload index p is therefore raw index p +
     * 7, so raw[8] is payload[1]. The array needs at least 7 bytes, and both arrays are copies, so
     * later changes to rsp don't affect them.
     */
    class RaceStructure {
        boolean _isRelay;
        byte _resp_type;
        int _race_id;
        byte _status;
        byte[] _payload;
        byte[] _raw;

        RaceStructure(boolean isRelay, final byte[] rsp) {
            _isRelay = isRelay;

            _resp_type = rsp[1];
            _race_id = Converter.bytesToU16(rsp[5], rsp[4]);
            _status = rsp[6];

            _payload = new byte[rsp.length - 7];
            System.arraycopy(rsp, 7, _payload, 0, _payload.length);

            _raw = new byte[rsp.length];
            System.arraycopy(rsp, 0, _raw, 0, _raw.length);
        }

        final byte getRespType() {
            return _resp_type;
        }

        final int getRaceId() {
            return _race_id;
        }

        final byte getStatus() {
            return _status;
        }

        final byte[] getPayload() {
            return _payload;
        }

        final boolean isRelay() {
            return _isRelay;
        }

        final byte[] getRaw() {
            return _raw;
        }
    }

    /**
     * Shared behaviour of every state. baseEnter clears _exitMsgID on each entry. processMessage
     * sets _exitMsgID when it picks the next state, and from then on defers every message so it
     * replays in the following state. exit posts the stored id.
     */
    abstract class BaseState extends State {
        protected volatile String _stateName = "BaseState";
        protected volatile int _retry = 0;
        protected volatile int _exitMsgID = -1;

        protected final void baseEnter() {
            gLogger.d(TAG, "enter " + _stateName);
            _exitMsgID = -1;
            _retry = 0;
        }

        @Override
        public final void exit() {
            gLogger.d(TAG, "exit " + _stateName);
            // With id 0 or above, exit posts it. The value -1 from baseEnter means nothing is
            // posted, which is always the case for FinishState because it never sets an exit id.
            if (_exitMsgID >= 0) {
                gLogger.d(TAG, "sendMessage " + _exitMsgID);
                sendMessage(obtainMessage(_exitMsgID));
            }
        }

        @Override
        abstract public void enter();

        @Override
        abstract public boolean processMessage(Message msg);
    }

    /**
     * Waits for the 2305 reply and reads the current filter index from it, then requests the UT
     * status. It takes the default index from that status reply and sends "clear" (0) to every
     * side. When every side reports clear done, it sends "start" (1). Once every side reports the
     * scenario check, it moves to RecordPzState. A bad status goes to FinishState, which reports
     * CODE_CHECK_SCENARIO_ERROR.
     */
    class CheckScenarioState  extends BaseState {
        public CheckScenarioState() {
            _stateName = "CheckScenarioState";
        }

        @Override
        public final void enter() {
            baseEnter();
            startStateTimer(TIMEOUT_CHECK_SCENARIO);
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, "CheckScenarioState message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, "CheckScenarioState _exitMsgID:" + _exitMsgID);
                return true;
            }

            if (msg.what == MSG_GET_RESPONSE) {
                RaceStructure race = (RaceStructure) msg.obj;
                if (!(race.getRaceId() == 3603
                        || race.getRaceId() == 2305
                        || race.getRaceId() == 3606)
                ) {
                    deferMessage(msg);
                    gLogger.d(TAG, "Not Response for CheckScenarioState _exitMsgID:" + _exitMsgID);
                    return true;
                }

                // For 2305 the status byte is ignored and payload[1] (raw[8]) must be 0. For 3603
                // and 3606 the header status must be 0. Example: a 2305 reply with raw[8] = 1 sets
                // mIsChechScenarioFail.
                if ((race.getRaceId() == 2305 && race.getRaw().length >= 9 && race.getRaw()[8] != 0)
                        || (race.getRaceId() != 2305
                        && race.getStatus() != 0)) {
                    mIsChechScenarioFail = true;

                    _exitMsgID = MSG_FINISH;
                    transitionTo(mFinishState);
                    return true;
                }

                if (race.getRaceId() == 2305 && race.getRaw().length >= 10) {
                    // raw[9] is payload[2], read as a signed byte. It is copied to both sides so
                    // genAncOnCmd has an index even if the flow never reaches the restore or
                    // update states.
                    mCurrentAncIndex = race.getRaw()[9];
                    gLogger.d(TAG, String.format(Locale.US, "CheckScenarioState: mCurrentAncIndex=%d", mCurrentAncIndex));
                    mAgentInfo.ancFilterIndex = mCurrentAncIndex;
                    mPartnerInfo.ancFilterIndex = mCurrentAncIndex;

                    gLogger.d(TAG, String.format("CheckScenarioState: get UT status"));
                    mMgr.getHost().send(genGetUtStatusCmd(false));
                } else if (race.getRaceId() == 3606 && race.getPayload().length >= 11
                        && race.getPayload()[3] == 2) {
                    // payload[3] == 2 matches byte 9 of genGetUtStatusCmd, which separates this
                    // reply from record replies that share race id 3606.
                    recordTimeTag("GetUTStatusDone");

                    mDefaultAncIndex = race.getPayload()[10];
                    gLogger.d(TAG, String.format(Locale.US, "CheckScenarioState: mDefaultAncIndex=%d", mDefaultAncIndex));

                    gLogger.d(TAG, String.format("CheckScenarioState: (both) clear UT flow"));
                    mMgr.getHost().send(genStartEndUTCmd(false, (byte) 0));
                    if (mIsTws) {
                        mMgr.getHost().send(genStartEndUTCmd(true, (byte) 0));
                    }
                } else if (race.getRaceId() == 3603
                        && race.getRespType() == RaceType.INDICATION && race.getPayload().length >= 14
                        && race.getPayload()[12] == 15
                        && race.getPayload()[13] == 0) {
                    // payload[12] == 15 with payload[13] == 0 marks clear done for the side that
                    // sent it. The start commands go out only when every side is clear, so no side
                    // starts the check alone.
                    if (race.isRelay()) {
                        mPartnerInfo.isClearFlowDone = true;
                    } else {
                        mAgentInfo.isClearFlowDone = true;
                    }
                    gLogger.d(TAG, String.format("CheckScenarioState: (%s) isClearFlowDone=%s",
                            race.isRelay()? "partner": "agent",
                            race.isRelay()? mPartnerInfo.isClearFlowDone: mAgentInfo.isClearFlowDone));

                    if ((!mIsTws && mAgentInfo.isClearFlowDone)
                        || (mIsTws && mAgentInfo.isClearFlowDone && mPartnerInfo.isClearFlowDone)
                    ) {
                        gLogger.d(TAG, String.format("CheckScenarioState: (both) start check scenario"));
                        mMgr.getHost().send(genStartEndUTCmd(false, (byte) 1));
                        if (mIsTws) {
                            mMgr.getHost().send(genStartEndUTCmd(true, (byte) 1));
                        }
                    }
                } else if (race.getRaceId() == 3603
                        && race.getRespType() == RaceType.INDICATION && race.getPayload().length >= 14
                        && race.getPayload()[12] == 15
                        && race.getPayload()[13] == 1) {
                    // payload[13] == 1 marks the scenario check as done for that side. The move to
                    // RecordPzState is checked below after every accepted reply.
                    if (race.isRelay()) {
                        mPartnerInfo.isCheckScenario = true;
                    } else {
                        mAgentInfo.isCheckScenario = true;
                    }
                    gLogger.d(TAG, String.format("CheckScenarioState: (%s) isCheckScenario=%s",
                            race.isRelay()? "partner": "agent",
                            race.isRelay()? mPartnerInfo.isCheckScenario: mAgentInfo.isCheckScenario));
                }

                // Requires both clear-done and check-done on every side. In FinishState, the
                // isCheckScenario flags decide which sides must confirm the end of the flow.
                if ((!mIsTws && mAgentInfo.isCheckScenario && mAgentInfo.isClearFlowDone)
                        || (mIsTws && mAgentInfo.isCheckScenario && mAgentInfo.isClearFlowDone
                        && mPartnerInfo.isCheckScenario && mPartnerInfo.isClearFlowDone)
                ) {
                    _exitMsgID = MSG_RECORD_PZ;
                    transitionTo(mRecordPzState);
                    // The tag comes after transitionTo. It closes the "CheckScenario" line, and
                    // RecordPzState's enter tag then closes the near-zero "CheckScenarioDone"
                    // line.
                    recordTimeTag("CheckScenarioDone");
                }
            } else if (msg.what == MSG_TIMEOUT || msg.what == MSG_USER_STOP || msg.what == MSG_TERMINATE) {
                // Timeout, user stop and device terminate all go to FinishState. Which code is
                // reported depends on the flag that was set before the message was posted.
                _exitMsgID = MSG_FINISH;
                transitionTo(mFinishState);
            }

            gLogger.d(TAG, "CheckScenarioState msg HANDLED");
            return true;
        }
    }

    /**
     * Asks every side to record Pz (action 0, type 0, packet 0). A RESPONSE marks that recording
     * started. The INDICATION marks it done and gives the packet count and byte size, which
     * allocate pzData for the later download. A bad status reports CODE_SILENCE_ENVIRONMENT_ERROR.
     */
    class RecordPzState  extends BaseState {
        public RecordPzState() {
            _stateName = "RecordPzState";
        }

        @Override
        public final void enter() {
            baseEnter();

            mListener.onStateUpdate(STEP_RECORD);

            startStateTimer(TIMEOUT_RECORD_PZ);

            recordTimeTag("RecordPz");
            gLogger.d(TAG, String.format("RecordPzState: (both) start record Pz"));
            mMgr.getHost().send(genRecordRequestCmd(false, RECORD_ACTION, DATA_TYPE_PZ, 0));
            if (mIsTws) {
                mMgr.getHost().send(genRecordRequestCmd(true, RECORD_ACTION, DATA_TYPE_PZ, 0));
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, "RecordPzState message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, "RecordPzState _exitMsgID:" + _exitMsgID);
                return true;
            }

            if (msg.what == MSG_GET_RESPONSE) {
                RaceStructure race = (RaceStructure) msg.obj;
                if (!(race.getRaceId() == 3606)) {
                    deferMessage(msg);
                    gLogger.d(TAG, "Not Response for RecordPzState _exitMsgID:" + _exitMsgID);
                    return true;
                }

                // Checked before the type checks, so any 3606 reply with a nonzero status, whether
                // RESPONSE or INDICATION, ends the flow here.
                if (race.getStatus() != 0) {
                    mIsRecordPzFail = true;

                    _exitMsgID = MSG_FINISH;
                    transitionTo(mFinishState);
                    return true;
                }

                if (race.getRespType() == RaceType.RESPONSE && race.getStatus() == 0 && race.getPayload().length >= 11
                        && race.getPayload()[3] == RECORD_ACTION && race.getPayload()[4] == DATA_TYPE_PZ) {
                    if (race.isRelay()) {
                        mPartnerInfo.isStartRecordPz = true;
                    } else {
                        mAgentInfo.isStartRecordPz = true;
                    }
                    gLogger.d(TAG, String.format("RecordPzState: (%s) isStartRecordPz=%s",
                            race.isRelay()? "partner": "agent",
                            race.isRelay()? mPartnerInfo.isStartRecordPz: mAgentInfo.isStartRecordPz));
                } else if (race.getRespType() == RaceType.INDICATION && race.getStatus() == 0 && race.getPayload().length >= 11
                        && race.getPayload()[3] == RECORD_ACTION && race.getPayload()[4] == DATA_TYPE_PZ) {
                    // payload[8] is the number of data packets and payload[9..10] the byte size,
                    // low byte first. The buffer is sized here, and the download later writes into
                    // it at the running byte offset.
                    if (race.isRelay()) {
                        mPartnerInfo.isRecordPzDone = true;
                        mPartnerInfo.pzDataPacketCnt = race.getPayload()[8];
                        mPartnerInfo.pzDataSize = Converter.bytesToShort(race.getPayload()[10], race.getPayload()[9]);
                        mPartnerInfo.pzData = new byte[mPartnerInfo.pzDataSize];
                    } else {
                        mAgentInfo.isRecordPzDone = true;
                        mAgentInfo.pzDataPacketCnt = race.getPayload()[8];
                        mAgentInfo.pzDataSize = Converter.bytesToShort(race.getPayload()[10], race.getPayload()[9]);
                        mAgentInfo.pzData = new byte[mAgentInfo.pzDataSize];
                    }
                    gLogger.d(TAG, String.format(Locale.US, "RecordPzState: (%s) isRecordPzDone=%s, pzDataPacketCnt=%d, pzDataSize=%d",
                            race.isRelay()? "partner": "agent",
                            race.isRelay()? mPartnerInfo.isRecordPzDone: mAgentInfo.isRecordPzDone,
                            race.isRelay()? mPartnerInfo.pzDataPacketCnt: mAgentInfo.pzDataPacketCnt,
                            race.isRelay()? mPartnerInfo.pzDataSize: mAgentInfo.pzDataSize));
                }

                // Only the done indication is required, not the start response, so a lost start
                // response does not stall the flow.
                if ((!mIsTws && mAgentInfo.isRecordPzDone)
                    || (mIsTws && mAgentInfo.isRecordPzDone && mPartnerInfo.isRecordPzDone)
                ) {
                    _exitMsgID = MSG_RECORD_SZ_GET_PZ_DATA;
                    transitionTo(mRecordSzGetPzDataState);
                    recordTimeTag("RecordPzDone");
                }
            } else if (msg.what == MSG_TIMEOUT || msg.what == MSG_USER_STOP || msg.what == MSG_TERMINATE) {
                _exitMsgID = MSG_FINISH;
                transitionTo(mFinishState);
            }

            gLogger.d(TAG, "RecordPzState msg HANDLED");
            return true;
        }
    }

    /**
     * Starts Sz recording on every side and, in the same state, downloads the recorded Pz data
     * packet by packet: the agent's first, then the partner's. When every side has recorded Sz and
     * has its Pz data downloaded and parsed into files, the flow moves to GetSzDataState. The
     * 10000 ms limit covers all of this.
     */
    class RecordSzGetPzDataState  extends BaseState {
        public RecordSzGetPzDataState() {
            _stateName = "RecordSzGetPzDataState";
        }

        @Override
        public final void enter() {
            baseEnter();

            startStateTimer(TIMEOUT_RECORD_SZ_GET_PZ_DATA);

            recordTimeTag("RecordSz");
            gLogger.d(TAG, String.format("RecordSzGetPzDataState: (both) start record Sz"));
            mMgr.getHost().send(genRecordRequestCmd(false, RECORD_ACTION, DATA_TYPE_SZ, 0));
            if (mIsTws) {
                mMgr.getHost().send(genRecordRequestCmd(true, RECORD_ACTION,  DATA_TYPE_SZ, 0));
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, "RecordSzGetPzDataState message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, "RecordSzGetPzDataState _exitMsgID:" + _exitMsgID);
                return true;
            }

            if (msg.what == MSG_GET_RESPONSE) {
                RaceStructure race = (RaceStructure) msg.obj;
                if (!(race.getRaceId() == 3606)) {
                    deferMessage(msg);
                    gLogger.d(TAG, "Not Response for RecordSzGetPzDataState _exitMsgID:" + _exitMsgID);
                    return true;
                }

                // A nonzero status on any 3606 reply, record or data request, reports
                // CODE_COMMAND_RESPONSE_ERROR.
                if (race.getStatus() != 0) {
                    mIsCmdStatusFail = true;

                    _exitMsgID = MSG_FINISH;
                    transitionTo(mFinishState);
                    return true;
                }

                if (race.getRespType() == RaceType.RESPONSE && race.getStatus() == 0 && race.getPayload().length >= 5
                        && race.getPayload()[3] == RECORD_ACTION && race.getPayload()[4] == DATA_TYPE_SZ) {
                    if (race.isRelay()) {
                        mPartnerInfo.isStartRecordSz = true;
                    } else {
                        mAgentInfo.isStartRecordSz = true;
                    }
                    gLogger.d(TAG, String.format("RecordSzGetPzDataState: (%s) isStartRecordSz=%s",
                            race.isRelay()? "partner": "agent",
                            race.isRelay()? mPartnerInfo.isStartRecordSz: mAgentInfo.isStartRecordSz));
                } else if (race.getRespType() == RaceType.INDICATION && race.getStatus() == 0 && race.getPayload().length >= 11
                        && race.getPayload()[3] == RECORD_ACTION && race.getPayload()[4] == DATA_TYPE_SZ) {
                    // Same count and size layout as the Pz done indication. szData is allocated
                    // now, and GetSzDataState fills it.
                    if (race.isRelay()) {
                        recordTimeTag("RecordPartnerSzDone");
                        mPartnerInfo.isRecordSzDone = true;
                        mPartnerInfo.szDataPacketCnt = race.getPayload()[8];
                        mPartnerInfo.szDataSize = Converter.bytesToShort(race.getPayload()[10], race.getPayload()[9]);
                        mPartnerInfo.szData = new byte[mPartnerInfo.szDataSize];
                    } else {
                        recordTimeTag("RecordAgentSzDone");
                        mAgentInfo.isRecordSzDone = true;
                        mAgentInfo.szDataPacketCnt = race.getPayload()[8];
                        mAgentInfo.szDataSize = Converter.bytesToShort(race.getPayload()[10], race.getPayload()[9]);
                        mAgentInfo.szData = new byte[mAgentInfo.szDataSize];
                    }
                    gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (%s) szDataPacketCnt=%d, szDataSize=%d",
                            race.isRelay()? "partner": "agent",
                            race.isRelay()? mPartnerInfo.szDataPacketCnt: mAgentInfo.szDataPacketCnt,
                            race.isRelay()? mPartnerInfo.szDataSize: mAgentInfo.szDataSize));
                } else if (race.getRespType() == RaceType.INDICATION && race.getStatus() == 0 && race.getPayload().length >= 9
                        && race.getPayload()[3] == REQUEST_ACTION && race.getPayload()[4] == DATA_TYPE_PZ) {
                    // An exception here, for example a packet that overruns pzData or a malformed
                    // blob in parsePzData, becomes a data error (CODE_DATA_ERROR) instead of
                    // escaping processMessage.
                    try {
                        // Only the packet whose number in payload[5] equals the expected index is
                        // taken. Any other packet is dropped without a new request, and the
                        // state's timeout ends the flow.
                        if (!race.isRelay() && race.getPayload()[5] == mAgentInfo.pzPollPacketIndex) {
                            gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (agent) pzPollPacketIndex=%d, payload_length=%d",
                                    mAgentInfo.pzPollPacketIndex, race.getPayload().length - 8));
                            // Data starts at payload[8]. For example, a 108-byte payload copies
                            // 100 bytes at pzPollByteIndex and moves the offset forward by 100.
                            System.arraycopy(race.getPayload(), 8, mAgentInfo.pzData, mAgentInfo.pzPollByteIndex, race.getPayload().length - 8);
                            mAgentInfo.pzPollPacketIndex += 1;
                            mAgentInfo.pzPollByteIndex = mAgentInfo.pzPollByteIndex + race.getPayload().length - 8;
                            gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (agent) pzPollByteIndex=%d", mAgentInfo.pzPollByteIndex));
                            // Example with pzDataPacketCnt 2: after packet 1 the index is 2 and
                            // packet 2 is requested. After packet 2 the index is 3, which is
                            // greater than 2, so the download ends and the data is parsed.
                            if (mAgentInfo.pzPollPacketIndex > mAgentInfo.pzDataPacketCnt) {
                                mAgentInfo.isPollPzDone = true;
                                parsePzData(false);
                            } else {
                                gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (agent) start request Pz data, pzPollPacketIndex=%d", mAgentInfo.pzPollPacketIndex));
                                mMgr.getHost().send(genRecordRequestCmd(false, REQUEST_ACTION, DATA_TYPE_PZ, mAgentInfo.pzPollPacketIndex));
                            }

                            // The partner download starts only after the agent's ends, so the two
                            // downloads never overlap.
                            if (mIsTws && mAgentInfo.isPollPzDone) {
                                recordTimeTag("PullAgentPzDataDone");
                                recordTimeTag("PullPartnerPzData");
                                mPartnerInfo.pzPollPacketIndex = 1;
                                mPartnerInfo.pzPollByteIndex = 0;
                                gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (partner) start request Pz data, pzPollPacketIndex=%d", mPartnerInfo.pzPollPacketIndex));
                                mMgr.getHost().send(genRecordRequestCmd(true, REQUEST_ACTION, DATA_TYPE_PZ, mPartnerInfo.pzPollPacketIndex));
                            }
                        } else if (race.isRelay() && race.getPayload()[5] == mPartnerInfo.pzPollPacketIndex) {
                            // Same accept, copy and request cycle as for the agent, using the
                            // partner's cursors and relayed requests.
                            gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (partner) pzPollPacketIndex=%d, payload_length=%d",
                                    mPartnerInfo.pzPollPacketIndex, race.getPayload().length - 8));
                            System.arraycopy(race.getPayload(), 8, mPartnerInfo.pzData, mPartnerInfo.pzPollByteIndex, race.getPayload().length - 8);
                            mPartnerInfo.pzPollPacketIndex += 1;
                            mPartnerInfo.pzPollByteIndex = mPartnerInfo.pzPollByteIndex + race.getPayload().length - 8;
                            gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (partner) pzPollByteIndex=%d", mPartnerInfo.pzPollByteIndex));
                            if (mPartnerInfo.pzPollPacketIndex > mPartnerInfo.pzDataPacketCnt) {
                                recordTimeTag("PullPartnerPzDataDone");
                                mPartnerInfo.isPollPzDone = true;
                                parsePzData(true);
                            } else {
                                gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (partner) start request partner Pz data, pzPollPacketIndex=%d", mPartnerInfo.pzPollPacketIndex));
                                mMgr.getHost().send(genRecordRequestCmd(true, REQUEST_ACTION, DATA_TYPE_PZ, mPartnerInfo.pzPollPacketIndex));
                            }
                        }
                    } catch (Exception e) {
                        gLogger.d(TAG, String.format("RecordSzGetPzDataState: ERROR_WRONG_DATA"));
                        mIsWrongData = true;

                        _exitMsgID = MSG_FINISH;
                        transitionTo(mFinishState);
                    }
                }

                // Evaluated after every accepted reply. The pzPollPacketIndex == 0 test makes it
                // fire once, when every side has started Sz recording, so later replies don't
                // restart the agent download.
                if (((!mIsTws && mAgentInfo.isStartRecordSz)
                        || (mIsTws && mAgentInfo.isStartRecordSz && mPartnerInfo.isStartRecordSz))
                        && mAgentInfo.pzPollPacketIndex == 0
                ) {
                    recordTimeTag("RecordSzStartNotify");
                    recordTimeTag("PullAgentPzData");
                    mAgentInfo.pzPollPacketIndex = 1;
                    mPartnerInfo.pzPollByteIndex = 0;
                    gLogger.d(TAG, String.format(Locale.US, "RecordSzGetPzDataState: (agent) start request partner Pz data, pzPollPacketIndex=%d", mAgentInfo.pzPollPacketIndex));
                    mMgr.getHost().send(genRecordRequestCmd(false, REQUEST_ACTION, DATA_TYPE_PZ, mAgentInfo.pzPollPacketIndex));
                }

                // The file flags come from parsePzData. If parsing found no FIR data or produced
                // pzStatus -1, this never holds and the timeout ends the flow.
                if ((!mIsTws && mAgentInfo.isRecordSzDone && mAgentInfo.isPollPzDone && mAgentInfo.isGenPzFirFileDone && mAgentInfo.isGenPzFileDone)
                        || (mIsTws && mAgentInfo.isRecordSzDone && mAgentInfo.isPollPzDone && mAgentInfo.isGenPzFirFileDone && mAgentInfo.isGenPzFileDone
                        && mPartnerInfo.isRecordSzDone && mPartnerInfo.isPollPzDone && mPartnerInfo.isGenPzFirFileDone && mPartnerInfo.isGenPzFileDone)
                ) {
                    _exitMsgID = MSG_GET_SZ_DATA;
                    transitionTo(mGetSzDataState);
                }
            } else if (msg.what == MSG_TIMEOUT || msg.what == MSG_USER_STOP || msg.what == MSG_TERMINATE) {
                _exitMsgID = MSG_FINISH;
                transitionTo(mFinishState);
            }

            gLogger.d(TAG, "RecordSzGetPzDataState msg HANDLED");
            return true;
        }
    }

    /**
     * Downloads Sz data with the same packet cycle as the Pz download, agent first and then the
     * partner. After parsing it chooses among updating with defaults, calculating, or restoring.
     * It sends no record command, because Sz was already recorded in RecordSzGetPzDataState.
     */
    class GetSzDataState  extends BaseState {
        public GetSzDataState() {
            _stateName = "GetSzDataState";
        }

        @Override
        public final void enter() {
            baseEnter();

            mListener.onStateUpdate(STEP_RECEIVE_DATA);

            startStateTimer(TIMEOUT_GET_SZ_DATA);

            recordTimeTag("PullAgentSz");
            // Requesting packet 1 here starts the agent download. Replies are matched against this
            // cursor in processMessage.
            mAgentInfo.szPollPacketIndex = 1;
            mPartnerInfo.szPollByteIndex = 0;
            gLogger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) start request Sz data, szPollPacketIndex=%d", mAgentInfo.szPollPacketIndex));
            mMgr.getHost().send(genRecordRequestCmd(false, REQUEST_ACTION, DATA_TYPE_SZ, mAgentInfo.szPollPacketIndex));
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, "GetSzDataState message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, "GetSzDataState _exitMsgID:" + _exitMsgID);
                return true;
            }

            if (msg.what == MSG_GET_RESPONSE) {
                RaceStructure race = (RaceStructure) msg.obj;
                if (!(race.getRaceId() == 3606)) {
                    deferMessage(msg);
                    gLogger.d(TAG, "Not Response for GetSzDataState _exitMsgID:" + _exitMsgID);
                    return true;
                }

                if (race.getStatus() != 0) {
                    mIsCmdStatusFail = true;

                    _exitMsgID = MSG_FINISH;
                    transitionTo(mFinishState);
                    return true;
                }

                // The data-request reply must echo REQUEST_ACTION and DATA_TYPE_SZ. Pz or record
                // replies that share race id 3606 are ignored here.
                if (race.getRespType() == RaceType.INDICATION && race.getStatus() == 0 && race.getPayload().length >= 9
                        && race.getPayload()[3] == REQUEST_ACTION && race.getPayload()[4] == DATA_TYPE_SZ) {
                    try {
                        if (!race.isRelay() && race.getPayload()[5] == mAgentInfo.szPollPacketIndex) {
                            gLogger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) szPollPacketIndex=%d, payload_length=%d",
                                    mAgentInfo.szPollPacketIndex, race.getPayload().length - 8));
                            System.arraycopy(race.getPayload(), 8, mAgentInfo.szData, mAgentInfo.szPollByteIndex, race.getPayload().length - 8);
                            mAgentInfo.szPollPacketIndex += 1;
                            mAgentInfo.szPollByteIndex = mAgentInfo.szPollByteIndex + race.getPayload().length - 8;
                            gLogger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) szPollByteIndex=%d", mAgentInfo.szPollByteIndex));
                            // Same rule as for Pz: with szDataPacketCnt 3, packets 1 to 3 are
                            // requested, and the download ends when the index reaches 4.
                            if (mAgentInfo.szPollPacketIndex > mAgentInfo.szDataPacketCnt) {
                                recordTimeTag("PullAgentSzDone");
                                mAgentInfo.isPollSzDone = true;
                                gLogger.d(TAG, String.format("GetSzDataState: (agent) isPollSzDone=%s", mAgentInfo.isPollSzDone));

                                parseSzData(false);
                            } else {
                                gLogger.d(TAG, String.format(Locale.US, "GetSzDataState: (agent) start request Sz data, szPollPacketIndex=%d", mAgentInfo.szPollPacketIndex));
                                mMgr.getHost().send(genRecordRequestCmd(false, REQUEST_ACTION, DATA_TYPE_SZ, mAgentInfo.szPollPacketIndex));
                            }

                            // The partner Sz download starts only after the agent's ends.
                            if (mIsTws && mAgentInfo.isPollSzDone) {
                                recordTimeTag("PullPartnerSz");
                                mPartnerInfo.szPollPacketIndex = 1;
                                mPartnerInfo.szPollByteIndex = 0;
                                gLogger.d(TAG, String.format(Locale.US, "GetSzDataState: (partner) start request Sz data, szPollPacketIndex=%d", mPartnerInfo.szPollPacketIndex));
                                mMgr.getHost().send(genRecordRequestCmd(true, REQUEST_ACTION, DATA_TYPE_SZ, mPartnerInfo.szPollPacketIndex));
                            }
                        } else if (race.isRelay() && race.getPayload()[5] == mPartnerInfo.szPollPacketIndex) {
                            gLogger.d(TAG, String.format(Locale.US, "GetSzDataState: (partner) szPollPacketIndex=%d, payload_length=%d",
                                    mPartnerInfo.szPollPacketIndex, race.getPayload().length - 8));
                            System.arraycopy(race.getPayload(), 8, mPartnerInfo.szData, mPartnerInfo.szPollByteIndex, race.getPayload().length - 8);
                            mPartnerInfo.szPollPacketIndex += 1;
                            mPartnerInfo.szPollByteIndex = mPartnerInfo.szPollByteIndex + race.getPayload().length - 8;
                            gLogger.d(TAG, String.format(Locale.US, "GetSzDataState: (partner) szPollByteIndex=%d", mPartnerInfo.szPollByteIndex));
                            if (mPartnerInfo.szPollPacketIndex > mPartnerInfo.szDataPacketCnt) {
                                recordTimeTag("PullPartnerSzDone");
                                mPartnerInfo.isPollSzDone = true;
                                gLogger.d(TAG, String.format("GetSzDataState: (partner) isPollSzDone=%s", mPartnerInfo.isPollSzDone));

                                parseSzData(true);
                            } else {
                                gLogger.d(TAG, String.format(Locale.US, "GetSzDataState: (partner) start request Sz data, szPollPacketIndex=%d", mPartnerInfo.szPollPacketIndex));
                                mMgr.getHost().send(genRecordRequestCmd(true, REQUEST_ACTION, DATA_TYPE_SZ, mPartnerInfo.szPollPacketIndex));
                            }
                        }
                    } catch (Exception e) {
                        // An overrun of szData or a failure in parseSzData ends the flow with
                        // CODE_DATA_ERROR.
                        gLogger.d(TAG, String.format("GetSzDataState: ERROR_WRONG_DATA"));
                        mIsWrongData = true;

                        _exitMsgID = MSG_FINISH;
                        transitionTo(mFinishState);
                    }
                }

                if ((!mIsTws && mAgentInfo.isPollSzDone && mAgentInfo.isGenSzFileDone)
                        || (mIsTws && mAgentInfo.isPollSzDone && mAgentInfo.isGenSzFileDone && mPartnerInfo.isPollSzDone && mPartnerInfo.isGenSzFileDone)
                ) {
                    // Without TWS the partner statuses stay -1, so only the agent's values can
                    // match. A pzFirStatus of 2 or 4, or an szStatus of 2, sends the default
                    // coefficients to the device and reports CODE_RESTORE_FACTORY_COEFFICIENT.
                    if ((mAgentInfo.pzFirStatus == 2 || mAgentInfo.pzFirStatus == 4 || mAgentInfo.szStatus == 2)
                            || (mPartnerInfo.pzFirStatus == 2 || mPartnerInfo.pzFirStatus == 4 || mPartnerInfo.szStatus == 2)
                    ) {
                        // If the defaults can't be loaded, nothing is updated. The device's
                        // coefficients are restored instead, and the run reports
                        // CODE_CALCULATE_FAIL.
                        if (getDefaultCoef()) {
                            mIsRestoreCoef = true;

                            _exitMsgID = MSG_UPDATE_COEF;
                            transitionTo(mUpdateCoefState);
                        } else {
                            mIsCalculateFail = true;

                            gLogger.d(TAG, String.format("GetSzDataState: getDefaultCoef fail"));

                            _exitMsgID = MSG_RESTORE_COEF;
                            transitionTo(mRestoreCoefState);
                        }
                    } else if ((mAgentInfo.pzStatus == 2 || mPartnerInfo.pzStatus == 2)
                    ) {
                        // Reached only when neither the FIR nor the Sz status triggered. A
                        // pzStatus of 2 on any side writes the defaults and reports
                        // CODE_CHOOSE_TO_DEFAULT_FILTER.
                        if (getDefaultCoef()) {
                            mIsChooseToDefaultFilter = true;

                            _exitMsgID = MSG_UPDATE_COEF;
                            transitionTo(mUpdateCoefState);
                        } else {
                            mIsCalculateFail = true;

                            gLogger.d(TAG, String.format("GetSzDataState: getDefaultCoef fail"));

                            _exitMsgID = MSG_RESTORE_COEF;
                            transitionTo(mRestoreCoefState);
                        }
                    } else {
                        // CalculateState acts only on MSG_CALCULATE, so this message starts the
                        // calculation. exit posts a second MSG_CALCULATE. Whichever arrives second
                        // meets an exit id already set, or reaches the following state, and is not
                        // acted on again.
                        _exitMsgID = MSG_CALCULATE;
                        transitionTo(mCalculateState);

                        Message calculateMsg = new Message();
                        calculateMsg.what = MSG_CALCULATE;
                        sendMessage(calculateMsg);
                    }
                }
            } else if (msg.what == MSG_TIMEOUT || msg.what == MSG_USER_STOP || msg.what == MSG_TERMINATE) {
                _exitMsgID = MSG_FINISH;
                transitionTo(mFinishState);
            }

            gLogger.d(TAG, "GetSzDataState msg HANDLED");
            return true;
        }
    }

    /**
     * Runs the coefficient calculation from the parsed Pz data and calibration values in the app;
     * no command is sent. Status values in the result can still swap in default coefficients.
     * Success goes to UpdateCoefState, and failure to RestoreCoefState.
     */
    class CalculateState extends BaseState {
        public CalculateState() {
            _stateName = "CalculateState";
        }

        @Override
        public final void enter() {
            baseEnter();

            // Read once per entry. It decides whether a mobileStatus of 2 forces the default
            // filter after the calculation.
            mRestoreOnStatus = AncUserTriggerUtils.getMobileStereoRestoreOn();
            gLogger.d(TAG, String.format(Locale.US, "CalculateState: mRestoreOnStatus=%d", mRestoreOnStatus));

            mListener.onStateUpdate(STEP_CAL_COEF);

            // The timer runs during the calculation. getAncFFCoef runs inside processMessage,
            // though, so a MSG_TIMEOUT that fires meanwhile is handled only after it returns, and
            // by then _exitMsgID is already set.
            startStateTimer(TIMEOUT_CALCULATE);
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, "CalculateState message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, "CalculateState _exitMsgID:" + _exitMsgID);
                return true;
            }

            if (msg.what == MSG_CALCULATE) {
                Object[] agentRetObj = null, partnerRetObj = null;

                recordTimeTag("CalculateAgent");
                agentRetObj = AncUserTriggerUtils.getAncFFCoef(AgentPartnerEnum.AGENT,
                        mAgentInfo.pzStatus, mAgentInfo.pzFirStatus,
                        mAgentInfo.ffCalibrateGain, mAgentInfo.fbCalibrateGain,
                        mAgentInfo.uuThrd);
                recordTimeTag("CalculateAgentDone");

                // The partner is calculated only if the agent succeeded. A null agent result skips
                // straight to the failure path below.
                if (mIsTws && agentRetObj != null) {
                    recordTimeTag("CalculatePartner");
                    partnerRetObj = AncUserTriggerUtils.getAncFFCoef(AgentPartnerEnum.PARTNER,
                            mPartnerInfo.pzStatus, mPartnerInfo.pzFirStatus,
                            mPartnerInfo.ffCalibrateGain, mPartnerInfo.fbCalibrateGain,
                            mPartnerInfo.uuThrd);
                    recordTimeTag("CalculatePartnerDone");
                }

                if (agentRetObj == null || (mIsTws && partnerRetObj == null)) {
                    mIsCalculateFail = true;

                    gLogger.d(TAG, String.format("CalculateState: Calculate fail"));

                    _exitMsgID = MSG_RESTORE_COEF;
                    transitionTo(mRestoreCoefState);
                    return true;
                }

                // Result array layout: [0] mobileStatus, [1] uuThrd, [2] coefficient bytes, [3]
                // ffGain (Double), [4] ffGainStatus. The calculated uuThrd replaces the value
                // parsed from the Pz data.
                mAgentInfo.mobileStatus = (Integer) agentRetObj[0];
                mAgentInfo.uuThrd = (Integer) agentRetObj[1];
                mAgentInfo.resultCoef = (byte[]) agentRetObj[2];
                mAgentInfo.ffGain = (Double) agentRetObj[3];
                mAgentInfo.ffGainStatus = (Integer) agentRetObj[4];
                gLogger.d(TAG, String.format(Locale.US, "CalculateState: (%s) mobileStatus=%d, uuThrd=%d, resultCoef=%s, ffGain=%f, ffGainStatus=%d",
                        "agent", mAgentInfo.mobileStatus, mAgentInfo.uuThrd, Converter.byteArrayToHexString(mAgentInfo.resultCoef), mAgentInfo.ffGain, mAgentInfo.ffGainStatus));

                if (mIsTws) {
                    mPartnerInfo.mobileStatus = (Integer) partnerRetObj[0];
                    mPartnerInfo.uuThrd = (Integer) partnerRetObj[1];
                    mPartnerInfo.resultCoef = (byte[]) partnerRetObj[2];
                    mPartnerInfo.ffGain = (Double) partnerRetObj[3];
                    mPartnerInfo.ffGainStatus = (Integer) partnerRetObj[4];
                    gLogger.d(TAG, String.format(Locale.US, "CalculateState: (%s) mobileStatus=%d, uuThrd=%d, resultCoef=%s, ffGain=%f, ffGainStatus=%d",
                            "partner", mPartnerInfo.mobileStatus, mPartnerInfo.uuThrd, Converter.byteArrayToHexString(mPartnerInfo.resultCoef), mPartnerInfo.ffGain, mPartnerInfo.ffGainStatus));
                }

                // The checks run in priority order and only the first match applies. A mobile
                // status of 2 (only when mRestoreOnStatus is 1) comes before ffGainStatus 2, which
                // comes before ffGainStatus 3. Each match replaces resultCoef with defaults but
                // keeps the calculated uuThrd.
                if (mRestoreOnStatus == 1 && (mAgentInfo.mobileStatus == 2 || mPartnerInfo.mobileStatus == 2)) {
                    if (getDefaultCoef()) {
                        mIsChooseToDefaultFilter = true;
                    } else {
                        mIsCalculateFail = true;
                    }
                } else if (mAgentInfo.ffGainStatus == 2 || mPartnerInfo.ffGainStatus == 2) {
                    if (getDefaultCoef()) {
                        mIsMismatchedEarTips = true;
                    } else {
                        mIsCalculateFail = true;
                    }
                } else if (mAgentInfo.ffGainStatus == 3 || mPartnerInfo.ffGainStatus == 3) {
                    if (getDefaultCoef()) {
                        mIsLooseWearing = true;
                    } else {
                        mIsCalculateFail = true;
                    }
                }

                // mIsCalculateFail here can only come from a failed default load above. Both the
                // failed default load and the failed calculation go to RestoreCoefState, and
                // FinishState reports CODE_CALCULATE_FAIL.
                if (mIsCalculateFail) {
                    gLogger.d(TAG, String.format("CalculateState: getDefaultCoef fail"));

                    _exitMsgID = MSG_RESTORE_COEF;
                    transitionTo(mRestoreCoefState);
                } else {
                    _exitMsgID = MSG_UPDATE_COEF;
                    transitionTo(mUpdateCoefState);
                }
            } else if (msg.what == MSG_TIMEOUT || msg.what == MSG_USER_STOP || msg.what == MSG_TERMINATE) {
                _exitMsgID = MSG_FINISH;
                transitionTo(mFinishState);
            }

            gLogger.d(TAG, "CalculateState msg HANDLED");
            return true;
        }
    }

    /**
     * Restores the device's stored coefficients on every side. It is reached only when a
     * calculation or a default load failed. After a 3604 reply with status 0 from each side, it
     * goes to FinishState.
     */
    class RestoreCoefState extends BaseState {
        public RestoreCoefState() {
            _stateName = "RestoreCoefState";
        }

        @Override
        public final void enter() {
            baseEnter();

            mListener.onStateUpdate(STEP_RESTORE_COEF);

            startStateTimer(TIMEOUT_RESTORE_COEF);

            recordTimeTag("RestoreCoef");
            gLogger.d(TAG, String.format("RestoreCoefState: (both) start restore coef"));
            mMgr.getHost().send(genRestoreCoefCmd(false));
            if (mIsTws) {
                mMgr.getHost().send(genRestoreCoefCmd(true));
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, "RestoreCoefState message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, "RestoreCoefState _exitMsgID:" + _exitMsgID);
                return true;
            }

            if (msg.what == MSG_GET_RESPONSE) {
                RaceStructure race = (RaceStructure) msg.obj;
                if (!(race.getRaceId() == 3604)
                ) {
                    deferMessage(msg);
                    gLogger.d(TAG, "Not Response for RestoreCoefState _exitMsgID:" + _exitMsgID);
                    return true;
                }

                // A nonzero status on the restore reply outranks the calculation failure:
                // FinishState's chain checks mIsCmdStatusFail first.
                if (race.getStatus() != 0) {
                    mIsCmdStatusFail = true;

                    _exitMsgID = MSG_FINISH;
                    transitionTo(mFinishState);
                    return true;
                }

                if (race.getRaceId() == 3604
                ) {
                    if (race.isRelay()) {
                        mPartnerInfo.isRestoreCoefDone = true;
                    } else {
                        mAgentInfo.isRestoreCoefDone = true;
                    }

                    // Both sides switch to the default index from the UT status reply, so
                    // FinishState's ANC-on command uses that filter. If no status reply was
                    // parsed, the index is -1 and genAncOnCmd falls back to its fixed frame.
                    mAgentInfo.ancFilterIndex = mDefaultAncIndex;
                    mPartnerInfo.ancFilterIndex = mDefaultAncIndex;

                    gLogger.d(TAG, String.format(Locale.US, "RestoreCoefState: (%s) isRestoreCoefDone=%s, ancFilterIndex=%d",
                            race.isRelay()? "partner": "agent",
                            race.isRelay()? mPartnerInfo.isRestoreCoefDone: mAgentInfo.isRestoreCoefDone,
                            race.isRelay()? mPartnerInfo.ancFilterIndex: mAgentInfo.ancFilterIndex));
                }

                if ((!mIsTws && mAgentInfo.isRestoreCoefDone)
                        || (mIsTws && mAgentInfo.isRestoreCoefDone && mPartnerInfo.isRestoreCoefDone)
                ) {
                    recordTimeTag("RestoreCoefDone");

                    _exitMsgID = MSG_FINISH;
                    transitionTo(mFinishState);
                }
            } else if (msg.what == MSG_TIMEOUT || msg.what == MSG_USER_STOP || msg.what == MSG_TERMINATE) {
                _exitMsgID = MSG_FINISH;
                transitionTo(mFinishState);
            }

            gLogger.d(TAG, "RestoreCoefState msg HANDLED");
            return true;
        }
    }

    /**
     * Writes resultCoef and uuThrd to every side, whether they are calculated values or defaults.
     * After a 3604 reply with status 0 from each side, it goes to FinishState.
     */
    class UpdateCoefState extends BaseState {
        public UpdateCoefState() {
            _stateName = "UpdateCoefState";
        }

        @Override
        public final void enter() {
            baseEnter();

            mListener.onStateUpdate(STEP_UPDATE_COEF);

            startStateTimer(TIMEOUT_UPDATE_COEF);

            // Set on entry, before any reply. A later timeout or error still wins, because
            // FinishState's chain checks those flags before any mIsUpdateCoef case.
            mIsUpdateCoef = true;

            recordTimeTag("UpdateCoef");
            gLogger.d(TAG, String.format("UpdateCoefState: (both) start update coef"));
            mMgr.getHost().send(genUpdateCoefCmd(false));
            if (mIsTws) {
                mMgr.getHost().send(genUpdateCoefCmd(true));
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, "UpdateCoefState message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, "UpdateCoefState _exitMsgID:" + _exitMsgID);
                return true;
            }

            if (msg.what == MSG_GET_RESPONSE) {
                RaceStructure race = (RaceStructure) msg.obj;
                if (!(race.getRaceId() == 3604)
                ) {
                    deferMessage(msg);
                    gLogger.d(TAG, "Not Response for UpdateCoefState _exitMsgID:" + _exitMsgID);
                    return true;
                }

                if (race.getStatus() != 0) {
                    mIsCmdStatusFail = true;

                    _exitMsgID = MSG_FINISH;
                    transitionTo(mFinishState);
                    return true;
                }

                if (race.getRaceId() == 3604 && race.getPayload().length >= 2
                ) {
                    if (race.isRelay()) {
                        mPartnerInfo.isUpdateCoefDone = true;
                    } else {
                        mAgentInfo.isUpdateCoefDone = true;
                    }

                    // payload[1] is the filter index the device reports after the update. Each
                    // reply overwrites both sides' indexes, so the last reply decides the index
                    // used for ANC on.
                    mTargetAncIndex = race.getPayload()[1];
                    gLogger.d(TAG, String.format(Locale.US, "UpdateCoefState: (%s) isUpdateCoefDone=%s, mTargetAncIndex = %d",
                            race.isRelay()? "partner": "agent",
                            mAgentInfo.isUpdateCoefDone, mTargetAncIndex));

                    mAgentInfo.ancFilterIndex = mTargetAncIndex;
                    mPartnerInfo.ancFilterIndex = mTargetAncIndex;
                }

                if ((!mIsTws && mAgentInfo.isUpdateCoefDone)
                        || (mIsTws && mAgentInfo.isUpdateCoefDone && mPartnerInfo.isUpdateCoefDone)
                ) {
                    recordTimeTag("UpdateCoefDone");

                    _exitMsgID = MSG_FINISH;
                    transitionTo(mFinishState);
                }
            } else if (msg.what == MSG_TIMEOUT || msg.what == MSG_USER_STOP || msg.what == MSG_TERMINATE) {
                _exitMsgID = MSG_FINISH;
                transitionTo(mFinishState);
            }

            gLogger.d(TAG, "UpdateCoefState msg HANDLED");
            return true;
        }
    }

    /**
     * Ends every run. Unless the device has already terminated, it sends "end" (0) to every side
     * and waits for each side that started the scenario check to confirm. It then sends ANC on to
     * the agent, waits for the ANC-on reply, picks the result code and reports it once.
     */
    class FinishState extends BaseState {
        public FinishState() {
            _stateName = "FinishState";
        }

        @Override
        public final void enter() {
            baseEnter();

            // Once a result has been reported, entering again sends nothing.
            if (mIsFlowFinished) {
                gLogger.d(TAG, String.format("FinishState mIsFlowFinished=%s", mIsFlowFinished));
                return;
            }

            // After a device terminate no end commands are sent. The result is reported at once,
            // and no timer is armed.
            if (mIsDeviceTerminate) {
                mIsFlowFinished = true;
                mStatusCode = CODE_TERMINATE_BY_DEVICE;
                notifyResult();
                gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW TERMINATED BY DEVICE!!!!"));
            } else {
                startStateTimer(TIMEOUT_FINISH);

                recordTimeTag("EndFlow");
                gLogger.d(TAG, String.format("FinishState: (both) start finish UT flow"));
                mMgr.getHost().send(genStartEndUTCmd(false, (byte) 0));
                if (mIsTws) {
                    mMgr.getHost().send(genStartEndUTCmd(true, (byte) 0));
                }
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, "FinishState message: " + msg.what);

            if (mIsFlowFinished) {
                gLogger.d(TAG, String.format("FinishState mIsFlowFinished=%s", mIsFlowFinished));
                return true;
            }

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, "FinishState _exitMsgID:" + _exitMsgID);
                return true;
            }

            if (msg.what == MSG_GET_RESPONSE) {
                RaceStructure race = (RaceStructure) msg.obj;
                // Only 3603 and 3590 replies count here. Others are deferred, for example late
                // record or update replies.
                if (!(race.getRaceId() == 3603
                        || race.getRaceId() == 3590)
                ) {
                    deferMessage(msg);
                    gLogger.d(TAG, "Not Response for FinishState _exitMsgID:" + _exitMsgID);
                    return true;
                }

                // This 3603 RESPONSE is set aside before the status check, so its status byte
                // cannot trigger the command-error report below.
                if (race.getRaceId() == 3603 && race.getRespType() == RaceType.RESPONSE && race.getPayload().length >= 2
                        && race.getPayload()[0] == 2 && race.getPayload()[1] == 1
                ) {
                    deferMessage(msg);
                    gLogger.d(TAG, "Not Response for FinishState _exitMsgID:" + _exitMsgID);
                    return true;
                }

                // Any other accepted reply with a nonzero status reports
                // CODE_COMMAND_RESPONSE_ERROR at once, whatever failure brought the flow here.
                if (race.getStatus() != 0) {
                    mIsCmdStatusFail = true;
                    mStatusCode = CODE_COMMAND_RESPONSE_ERROR;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW STOPPED BY RESPONSE ERROR!!!!"));
                    mIsFlowFinished = true;
                    notifyResult();
                    return true;
                }

                // payload[12] == 15 with payload[13] == 0 is the same "clear done" indication
                // CheckScenarioState uses, and here it confirms the end of the flow for one side.
                // ANC on goes out only after every side has confirmed. If a confirmation never
                // arrives, the timer ends the flow with CODE_TIMEOUT.
                if (race.getRaceId() == 3603
                        && race.getRespType() == RaceType.INDICATION && race.getPayload().length >= 14
                        && race.getPayload()[12] == 15
                        && race.getPayload()[13] == 0) {
                    if (race.isRelay()) {
                        mPartnerInfo.isFinishFlowDone = true;
                    } else {
                        mAgentInfo.isFinishFlowDone = true;
                    }
                    gLogger.d(TAG, String.format("FinishState: (%s) isFinishFlowDone=%s",
                            race.isRelay()? "partner": "agent",
                            race.isRelay()? mPartnerInfo.isFinishFlowDone: mAgentInfo.isFinishFlowDone));

                    if ((!mIsTws && mAgentInfo.isFinishFlowDone)
                            || (mIsTws && mAgentInfo.isFinishFlowDone && mPartnerInfo.isFinishFlowDone)
                    ) {
                        recordTimeTag("AncOn");
                        gLogger.d(TAG, String.format("FinishState: (both sync) start ANC on"));
                        mMgr.getHost().send(genAncOnCmd());
                    }
                } else if ((race.getRaceId() == 3590 && race.getPayload()[0] == 10)
                        || (race.getRaceId() == 3590 && race.getPayload()[0] == 11)) {
                    // A 3590 reply whose payload[0] is 10 or 11 confirms ANC on. The agent's
                    // current filter index becomes the reported final index.
                    recordTimeTag("AncOnDone");
                    mAgentInfo.isAncOn = true;
                    mPartnerInfo.isAncOn = true;

                    mFinalAncIndex = mAgentInfo.ancFilterIndex;
                }

                // A side that never finished the scenario check is not waited for; only the ANC-on
                // confirmation is always required. Example without TWS: the agent's end
                // confirmation sends ANC on and returns here, and the following 3590 reply passes
                // this check.
                if ((mAgentInfo.isCheckScenario && !mAgentInfo.isFinishFlowDone)
                        || (mIsTws && mPartnerInfo.isCheckScenario && !mPartnerInfo.isFinishFlowDone)
                        || !mAgentInfo.isAncOn
                ) {
                    // still waiting for the finish flow or ANC on
                    return true;
                }

                // The first matching flag wins. Example: a user stop during UpdateCoefState leaves
                // both mIsTerminateByUser and mIsUpdateCoef set, and the run reports
                // CODE_TERMINATE_BY_USER. Failures come before outcomes, and each outcome code
                // other than CODE_UPDATE_NEW_COEFFICIENT needs mIsUpdateCoef together with its
                // reason flag.
                if (mIsChechScenarioFail) {
                    mStatusCode = CODE_CHECK_SCENARIO_ERROR;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW TERMINATED BY CHECK SCENARIO FAIL!!!!"));
                } else if (mIsTerminateByUser) {
                    mStatusCode = CODE_TERMINATE_BY_USER;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW TERMINATED BY USER!!!!"));
                } else if (mIsTimeout) {
                    mStatusCode = CODE_TIMEOUT;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW STOPPED BY TIMEOUT!!!!"));
                } else if (mIsRecordPzFail) {
                    mStatusCode = CODE_SILENCE_ENVIRONMENT_ERROR;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW STOPPED BY SILENCE ENVIRONMENT!!!!"));
                } else if (mIsCmdStatusFail) {
                    mStatusCode = CODE_COMMAND_RESPONSE_ERROR;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW STOPPED BY RESPONSE ERROR!!!!"));
                } else if (mIsWrongData) {
                    mStatusCode = CODE_DATA_ERROR;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW STOPPED BY WRONG DATA!!!!"));
                } else if (mIsCalculateFail) {
                    mStatusCode = CODE_CALCULATE_FAIL;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW FINISHED (CALCULATE FAIL)!!!!"));
                } else if (mIsUpdateCoef && mIsChooseToDefaultFilter) {
                    mStatusCode = CODE_CHOOSE_TO_DEFAULT_FILTER;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW FINISHED (CHOOSE TO DEFAULT FILTER)!!!!"));
                } else if (mIsUpdateCoef && mIsMismatchedEarTips) {
                    mStatusCode = CODE_MISMATCHED_EAR_TIPS;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW FINISHED (MISMATCHED EAR TIPS)!!!!"));
                } else if (mIsUpdateCoef && mIsRestoreCoef) {
                    mStatusCode = CODE_RESTORE_FACTORY_COEFFICIENT;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW FINISHED (RESTORE COEF)!!!!"));
                } else if (mIsUpdateCoef && mIsLooseWearing) {
                    mStatusCode = CODE_LOOSE_WEARING;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW FINISHED (LOOSE_WEARING)!!!!"));
                } else if (mIsUpdateCoef) {
                    mStatusCode = CODE_UPDATE_NEW_COEFFICIENT;
                    gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW FINISHED (UPDATE COEF)!!!!"));
                }
                // Set before notifyResult, so messages that arrive later return at the top of
                // processMessage.
                mIsFlowFinished = true;
                notifyResult();
            } else if (msg.what == MSG_TIMEOUT) {
                // A timeout in this state reports CODE_TIMEOUT directly, replacing any cause
                // recorded earlier. Example: after a scenario-check failure, if the device never
                // confirms the end of the flow, the result is CODE_TIMEOUT, not
                // CODE_CHECK_SCENARIO_ERROR.
                mIsFlowFinished = true;
                mStatusCode = CODE_TIMEOUT;
                gLogger.d(TAG, String.format("ANC USER TRIGGER FLOW STOPPED FORCIBLY BY NO RESPONSE!!!!"));
                notifyResult();
            }

            gLogger.d(TAG, "FinishState msg HANDLED");
            return true;
        }
    }
}
