/*
 * Relayed counterpart of the key-action RAM write. The same gesture-setting bytes are built into a
 * 0x0A0A command, which is then wrapped to travel inside an 0x0D01 relay packet whose reply is
 * expected as an indication. The wrapped packet is what sits in the queue and under TAG in the
 * map. parsePayloadAndCheckCompeted reads it back from there to mark the outcome.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.Utility.KeyActionUtility;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetKeyActionToRamRelay extends MmiStage {
    protected byte[] mNvkeyValue;


    /**
     * Instantiates a new stage that sets the key actions to RAM via relay.
     *
     * @param mgr the mgr
     */
    public MmiStageSetKeyActionToRamRelay(LorvevelMmiMgr mgr) {
        super(mgr);
        TAG = "MmiStageSetKeyActionToRamRelay";
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A0A;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets()   {
        // mIsRelay is already true from the constructor when it is handed to KeyActionUtility
        // ahead of genKeyStruct.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        mNvkeyValue = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, 0x0A0A, mNvkeyValue);
        // Only the wrapped packet is kept; the inner 0x0A0A packet is not stored anywhere.
        p = createWrappedRelayPacket(p);

        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId,  byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyActionToRam " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));
        switch (raceId) {
            // Matching is on 0x0A0A, the relayed id, not on the outer 0x0D01. Any other raceId
            // leaves the stored packet's status untouched.
            case 0x0A0A : {
                RacePacket racePacket = mCmdPacketMap.get(TAG);
                // With mIsRelay true this reports the partner id, for failing codes as well as for
                // success.
                gLorvevelMmiListenerMgr.notifyReloadNv((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), statusCode);
                if(statusCode == 0x00) {
                    racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0x00;
                } else {
                    racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
            }
            break;
        }
    }
}
