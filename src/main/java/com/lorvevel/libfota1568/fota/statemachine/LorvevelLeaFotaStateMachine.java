/*
 * Runs a firmware update over LE Audio as a chain of states: idle, agent query, agent update,
 * then, for an agent-plus-partner run, partner connect, partner query and partner update, followed
 * by agent commit, reconnection and a final query. The manager reports each finished step through
 * the listener, which posts it as a MSG_COMPLETE message carrying the LeaActionEnum value in obj.
 * Each state's processMessage advances only on the values it expects. A Finish action sends any
 * non-idle state back to IdleState. All states share mIsTws and mIsTwsResume, and start(...) sets
 * both before handing the run settings to the manager.
 */
package com.lorvevel.libfota1568.fota.statemachine;

import android.bluetooth.BluetoothGatt;
import android.os.Message;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.LorvevelLeaFotaMgr;
import com.lorvevel.libfota1568.fota.actionEnum.LeaActionEnum;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.liblinker.statemachine.State;
import com.lorvevel.liblinker.statemachine.StateMachine;
import com.lorvevel.liblogger.LorvevelLogger;

public class LorvevelLeaFotaStateMachine extends StateMachine {
    private static String TAG = LorvevelLeaFotaStateMachine.class.getSimpleName();

    /**
     * One instance of each state. The constructor adds every one as a top-level state with no
     * parent, so no state passes messages up to another.
     */
    private State mIdleState = new IdleState();
    private State mAgentQueryState = new AgentQueryState();
    private State mAgentFotaState = new AgentFotaState();
    private State mConnectLeaPartnerState = new ConnectLeaPartnerState();
    private State mPartnerQueryState = new PartnerQueryState();
    private State mPartnerFotaState = new PartnerFotaState();
    private State mAgentCommitState = new AgentCommitState();
    private State mReconnectionState = new ReconnectionState();
    private State mFinalState = new FinalState();

    private LorvevelLogger gLogger = LorvevelLogger.getInstance();

    private LorvevelLeaFotaMgr mMgr;
    /**
     * Chooses between the dual and single query and update calls, and decides whether the partner
     * branch runs at all.
     */
    private boolean mIsTws = false;
    /**
     * Set when AgentFotaState receives PartnerFota and cleared only by start(...). While set,
     * AgentCommitState needs only the agent to disconnect.
     */
    private boolean mIsTwsResume = false;

    /**
     * Values 0 to 8 are posted only by BaseState.exit() after a transition. No state matches them,
     * so the next state just logs them and returns HANDLED. Only MSG_COMPLETE drives transitions,
     * and no state here matches MSG_TIMEOUT or the cancel codes.
     */
    private static final int MSG_IDLE = 0;
    private static final int MSG_AGENT_QUERY = 1;
    private static final int MSG_AGENT_FOTA = 2;
    private static final int MSG_CONNECT_LEA_PARTNER = 3;
    private static final int MSG_PARTNER_QUERY = 4;
    private static final int MSG_PARTNER_FOTA = 5;
    private static final int MSG_AGENT_COMMIT = 6;
    private static final int MSG_RECONNECTION = 7;
    private static final int MSG_FINAL = 8;
    private static final int MSG_COMPLETE = 16;
    private static final int MSG_TIMEOUT = 17;
    private static final int MSG_DEVICE_CANCEL = 18;
    private static final int MSG_USER_CANCEL = 19;

    /**
     * Registers the listener and initializes the host before building the states, then starts the
     * machine in IdleState. The listener field is already set at this point because Java runs
     * field initializers before the constructor body, even though the field appears later in the
     * file.
     */
    public LorvevelLeaFotaStateMachine(String name, LorvevelLeaFotaMgr mgr) {
        super(name);
        this.mMgr = mgr;
        this.mMgr.registerLorvevelLeaStateListener(mLorvevelLeaFotaStatelistener);
        this.mMgr.initHost();

        addState(mIdleState, null);
        addState(mAgentQueryState, null);
        addState(mAgentFotaState, null);
        addState(mConnectLeaPartnerState, null);
        addState(mPartnerQueryState, null);
        addState(mPartnerFotaState, null);
        addState(mAgentCommitState, null);
        addState(mReconnectionState, null);
        addState(mFinalState, null);

        setInitialState(mIdleState);

        start();
    }

    public LorvevelLeaFotaMgr getMgr(){
        return this.mMgr;
    }

    /**
     * Clears mIsTwsResume so that a flag left by an earlier run cannot shorten this run's commit
     * phase. The machine is already running from the constructor; this call only configures the
     * run.
     */
    public void start(int lowBatteryThreshold, boolean isBackgroundScan
                , boolean isTws, boolean isSilent, int retry) {
        gLogger.d(TAG, "lowBatteryThreshold = " + lowBatteryThreshold);
        gLogger.d(TAG, "isBackground = " + isBackgroundScan);
        gLogger.d(TAG, "mIsTws = " + isTws);
        mIsTws = isTws;
        mIsTwsResume = false;

        mMgr.init(lowBatteryThreshold, isBackgroundScan, isTws, isSilent, retry);
    }

    /**
     * Every action is posted as MSG_COMPLETE with the enum in obj. States therefore compare obj by
     * reference against enum constants, which is exact for enum values.
     */
    private LorvevelLeaFotaStateListener mLorvevelLeaFotaStatelistener = new LorvevelLeaFotaStateListener() {
        @Override
        public void onStateUpdate(LeaActionEnum action) {
            gLogger.d(TAG, "onStateUpdate action: " + action);
            Message msg = new Message();
            msg.what = MSG_COMPLETE;
            msg.obj = action;
            sendMessage(msg);
        }
    };

    /**
     * _exitMsgID records which message to post when the state is left. It is also the flag
     * processMessage uses to defer input between requesting a transition and actually leaving.
     */
    class BaseState extends State {
        /**
         * Each state is a single instance reused across visits, so these fields would carry over
         * between visits if enter() did not reset them.
         */
        protected volatile String _stateName = BaseState.class.getSimpleName();
        protected volatile int _retry = 0;
        protected volatile int _exitMsgID = -1;

        @Override
        public void enter() {
            gLogger.d(TAG, "enter " + _stateName);
            // Cleared on every entry so that a state visited again accepts messages instead of
            // deferring them.
            _exitMsgID = -1;
            _retry = 0;
        }

        @Override
        public final void exit() {
            gLogger.d(TAG, "exit " + _stateName);
            // Posts only when a transition recorded a message. MSG_IDLE (0) passes this check, so
            // returning to idle also posts a message.
            if (_exitMsgID >= 0) {
                gLogger.d(TAG, "sendMessage " + _exitMsgID);
                sendMessage(obtainMessage(_exitMsgID));
            }
        }
    }

    class IdleState extends BaseState {
        public IdleState() {
            super();
            _stateName = IdleState.class.getSimpleName();
        }

        @Override
        public final void enter() {
            super.enter();
            // A Finish from a partner state returns here with the partner still selected as host.
            // In a TWS run, this points the manager back at the agent before the next run's query.
            if (mIsTws){
                mMgr.switchHost(AgentPartnerEnum.AGENT);
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what);

            // Once a transition is requested, each state defers further messages instead of acting
            // on them. The test is > 0, so after a return to idle (MSG_IDLE, 0) later messages are
            // still processed normally.
            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            // Only Initialize leaves idle; every other message is logged and swallowed.
            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Initialize) {
                _exitMsgID = MSG_AGENT_QUERY;
                transitionTo(mAgentQueryState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }

    class AgentQueryState extends BaseState {
        public AgentQueryState() {
            super();
            _stateName = AgentQueryState.class.getSimpleName();
        }

        /**
         * Requests low-power and then balanced priority on the current host's GATT link, so
         * balanced is the last request. It then starts the dual or single information query
         * depending on mIsTws.
         */
        @Override
        public final void enter() {
            super.enter();
            ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
            ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            if (mIsTws) {
                mMgr.queryDualFotaInfo();
            } else {
                mMgr.querySingleFotaInfo();
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            // AgentQuery advances to the agent update, which starts that update on entry.
            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.AgentQuery) {
                _exitMsgID = MSG_AGENT_FOTA;
                transitionTo(mAgentFotaState);
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.AgentFota) {
                // An AgentFota result arriving here skips the update state and goes straight to
                // the partner connection in TWS mode. In single mode it is ignored and the state
                // keeps waiting.
                if (mIsTws){
                    _exitMsgID = MSG_CONNECT_LEA_PARTNER;
                    transitionTo(mConnectLeaPartnerState);
                }
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Finish) {
                _exitMsgID = MSG_IDLE;
                transitionTo(mIdleState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }

    class AgentFotaState extends BaseState {
        public AgentFotaState() {
            super();
            _stateName = AgentFotaState.class.getSimpleName();
        }

        @Override
        public final void enter() {
            super.enter();
            ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
            ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            // Cleared because the agent, not the partner, is now being updated. The dual or single
            // update then starts on the current host.
            mMgr.mIsLeaPartnerRunning = false;
            if (mIsTws){
                mMgr.startDualFotaExt();
            }else{
                mMgr.startSingleFotaExt();
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.AgentFota) {
                // TWS lowers the link priority and continues to the partner. Single mode goes
                // straight to commit.
                if (mIsTws){
                    ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
                    _exitMsgID = MSG_CONNECT_LEA_PARTNER;
                    transitionTo(mConnectLeaPartnerState);
                }else{
                    _exitMsgID = MSG_AGENT_COMMIT;
                    transitionTo(mAgentCommitState);
                }
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.PartnerFota) {
                // A PartnerFota result here skips all partner states. Setting mIsTwsResume makes
                // AgentCommitState wait only for the agent to disconnect.
                gLogger.d(TAG, "mIsTwsResume:" + mIsTwsResume);
                mIsTwsResume = true;
                _exitMsgID = MSG_AGENT_COMMIT;
                transitionTo(mAgentCommitState);
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Finish) {
                _exitMsgID = MSG_IDLE;
                transitionTo(mIdleState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }

    class ConnectLeaPartnerState extends BaseState {
        public ConnectLeaPartnerState() {
            super();
            _stateName = ConnectLeaPartnerState.class.getSimpleName();
        }

        @Override
        public final void enter() {
            super.enter();
            // The result comes back as a PartnerConnect action. Finish abandons the run instead.
            mMgr.connectLeaPartnerDevice();
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.PartnerConnect) {
                _exitMsgID = MSG_PARTNER_QUERY;
                transitionTo(mPartnerQueryState);
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Finish) {
                _exitMsgID = MSG_IDLE;
                transitionTo(mIdleState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }

    class PartnerQueryState extends BaseState {
        public PartnerQueryState() {
            super();
            _stateName = PartnerQueryState.class.getSimpleName();
        }

        @Override
        public final void enter() {
            super.enter();
            // The partner is selected as host before anything else, so the priority requests and
            // the single-device query that follow apply to the partner link.
            mMgr.switchHost(AgentPartnerEnum.PARTNER);
            ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
            ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            mMgr.querySingleFotaInfo();
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.PartnerQuery) {
                _exitMsgID = MSG_PARTNER_QUERY;
                transitionTo(mPartnerFotaState);
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Finish) {
                _exitMsgID = MSG_IDLE;
                transitionTo(mIdleState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }

    class PartnerFotaState extends BaseState {
        public PartnerFotaState() {
            super();
            _stateName = PartnerFotaState.class.getSimpleName();
        }

        @Override
        public final void enter() {
            super.enter();
            ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
            ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            // Marks the partner as the device being updated. Because the host is still the
            // partner, the single-device update runs against it.
            mMgr.mIsLeaPartnerRunning = true;
            mMgr.startSingleFotaExt();
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            // Lowers the partner link priority and moves to commit. In TWS mode, commit's entry
            // switches the host back to the agent.
            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.PartnerFota) {
                ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
                _exitMsgID = MSG_AGENT_COMMIT;
                transitionTo(mAgentCommitState);
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Finish) {
                _exitMsgID = MSG_IDLE;
                transitionTo(mIdleState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }

    class AgentCommitState extends BaseState {
        /**
         * These flags are cleared in enter(), so only a disconnect seen on the current visit
         * counts.
         */
        private boolean mIsAgentDisconnected = false;
        private boolean mIsPartnerDisconnected = false;

        public AgentCommitState() {
            super();
            _stateName = AgentCommitState.class.getSimpleName();
        }

        @Override
        public final void enter() {
            super.enter();
            mIsAgentDisconnected = false;
            mIsPartnerDisconnected = false;
            // Both branches start the ping timer. TWS first re-selects the agent, renews its link
            // priority and clears mIsLeaPartnerRunning.
            if (mIsTws) {
                mMgr.switchHost(AgentPartnerEnum.AGENT);
                ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
                ((GattController) mMgr.getHost().getPhysical()).setConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
                mMgr.mIsLeaPartnerRunning = false;
                mMgr.startPingTimerTask();
            } else {
                mMgr.startPingTimerTask();
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what + ", obj: " + msg.obj);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            // A repeated disconnect of the same device sets its flag again and has no further
            // effect.
            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.AgentDisconnect) {
                mIsAgentDisconnected = true;
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.PartnerDisconnect) {
                mIsPartnerDisconnected = true;
            }

            // reconnect once every device that had to reboot has disconnected
            if ((mIsTws && mIsAgentDisconnected && mIsPartnerDisconnected) ||
                    (mIsTws && mIsTwsResume && mIsAgentDisconnected) ||
                    (!mIsTws && mIsAgentDisconnected)) {
                // Example: in TWS without resume, AgentDisconnect sets one flag and nothing
                // happens; a later PartnerDisconnect makes the first clause true and reconnection
                // is requested. With mIsTwsResume set, the first AgentDisconnect alone is enough.
                // In single mode, only the agent flag counts.
                _exitMsgID = MSG_RECONNECTION;
                transitionTo(mReconnectionState);
            }

            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Finish) {
                _exitMsgID = MSG_IDLE;
                transitionTo(mIdleState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }

    class ReconnectionState extends BaseState {
        public ReconnectionState() {
            super();
            _stateName = ReconnectionState.class.getSimpleName();
        }

        /**
         * Issues no request on entry and waits for AgentReconnect or Finish.
         */
        @Override
        public final void enter() {
            super.enter();
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.AgentReconnect) {
                _exitMsgID = MSG_FINAL;
                transitionTo(mFinalState);
            } else if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Finish) {
                _exitMsgID = MSG_IDLE;
                transitionTo(mIdleState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }

    class FinalState extends BaseState {
        public FinalState() {
            super();
            _stateName = FinalState.class.getSimpleName();
        }

        @Override
        public final void enter() {
            super.enter();
            _exitMsgID = -1;

            // Queries the firmware information again after reconnection. The machine then stays
            // here until a Finish returns it to idle.
            if (mIsTws) {
                mMgr.queryDualFotaInfo();
            } else {
                mMgr.querySingleFotaInfo();
            }
        }

        @Override
        public final synchronized boolean processMessage(Message msg) {
            gLogger.d(TAG, _stateName + " message: " + msg.what);

            if (_exitMsgID > 0) {
                deferMessage(msg);
                gLogger.d(TAG, _stateName + " _exitMsgID:" + _exitMsgID);
                return IState.HANDLED;
            }

            if (msg.what == MSG_COMPLETE && msg.obj == LeaActionEnum.Finish) {
                _exitMsgID = MSG_IDLE;
                transitionTo(mIdleState);
            }
            gLogger.d(TAG, _stateName + " msg HANDLED");

            return IState.HANDLED;
        }
    }
}
