/*
 * Starts the ANC user trigger flow by sending one command that carries a module id, then hands
 * every later response to a LorvevelAncUserTriggerStateMachine created in genRacePackets.
 * isExpectedResp never accepts a response, so the stage does not finish through
 * parsePayloadAndCheckCompeted. It ends when the state machine reports a result and the listener
 * pops this stage from the manager. genRacePackets must run before setStopFlag or isExpectedResp
 * use the state machine.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.statemachine.LorvevelAncUserTriggerStateListener;
import com.lorvevel.libanc.statemachine.LorvevelAncUserTriggerStateMachine;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.libutils.Converter;

public class AncStageStartAncUserTrigger extends AncStage {

    /**
     * Converted by Converter.shortToBytes to form the whole command payload.
     */
    private short MODULE_ID = (short) 0x0005;

    private byte[] payload = new byte[2];
    private boolean mIsTws;
    private boolean mIsAgentRight;
    private LorvevelAncMgr mMgr;

    public AncStageStartAncUserTrigger(LorvevelAncMgr AncMgr, boolean isTws, boolean isAgentRight)
    {
        super(AncMgr);
        TAG = "AncStageStartAncUserTrigger";
        mRaceId = 2305;
        mRaceRespType = RaceType.RESPONSE;
        mIsTws = isTws;
        mIsAgentRight = isAgentRight;
        mMgr = AncMgr;
    }


    private LorvevelAncUserTriggerStateListener mListener = new LorvevelAncUserTriggerStateListener() {
        @Override
        public void onResultUpdate(AncUserTriggerSettings settings) {
            gLogger.d(TAG, String.format("onResultUpdate"));
            gLorvevelAncListenerMgr.notifyAncUserTriggerResult(settings);
            // Removes this stage by its TAG and lets the manager continue, which is how the stage
            // completes once a result arrives.
            mMgr.popSpecificStageNContinue(TAG);
        }

        @Override
        public void onStateUpdate(String state) {
            gLogger.d(TAG, state);
            gLorvevelAncListenerMgr.notifyAncUserTriggerState(state);
        }
    };

    private LorvevelAncUserTriggerStateMachine mStateMachine;

    /**
     * Relies on genRacePackets having already created mStateMachine.
     */
    public final void setStopFlag() {
        mStateMachine.terminateManually();
    }

    @Override
    public final void genRacePackets() {

        byte[] payload = Converter.shortToBytes(MODULE_ID);

        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP,mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG,cmdPacket);

        // The timeout stays at 60000 while the state machine runs. AncStageStopAncUserTrigger
        // later sets it back to TIMEOUT_RACE_CMD_NOT_RSP.
        mAncMgr.setRespTimeout(60000);

        mStateMachine = new LorvevelAncUserTriggerStateMachine("AncUserTriggerStateMachine", mMgr, mIsTws, mIsAgentRight, mListener);
    }


    @Override
    public final synchronized boolean isExpectedResp(int raceId, int type, byte[] payload) {
        // Check is relay operation or not.
        if(raceId == 3329 && type == RaceType.INDICATION){

            // Race id 3329 with INDICATION type marks a relayed response, and one shorter than 9
            // bytes is rejected before extraction.
            mIsRelay = true;
            // Relay response too short to hold a wrapped packet.
            if(payload.length < 9){
                return false;
            }
        }else{
            mIsRelay = false;
        }

        try {
            byte[] respData = payload;

            if(mIsRelay){
                respData = RelayRespExtracter.extractRelayRespPacket(payload);
            }

            // Both direct and relayed data go to the state machine. Any exception, including one
            // from extraction, is only logged.
            mStateMachine.receiveData(mIsRelay, respData);
        } catch (Exception e) {
            gLogger.e(TAG, e.getMessage());
        }
        // Every path returns false, so no response is ever reported as the one this stage
        // expected.
        return false;
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        // not used
        gLogger.d(TAG, "Not implement");
    }
}
