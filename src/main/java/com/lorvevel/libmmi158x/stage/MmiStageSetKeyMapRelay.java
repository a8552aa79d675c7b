/*
 * Writes the key-to-action mapping to the partner device by wrapping command 2561 in relay command
 * 3329. The constructor sets outer id 3329 with an INDICATION reply and inner id 2561 with a
 * RESPONSE reply, and marks the stage as relay. genRacePackets builds the same NV-ID-prefixed key
 * struct as the direct stage, with mIsRelay true, then wraps and queues it under TAG.
 * parsePayloadAndCheckCompeted reacts only to the inner 2561 reply.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetKeyMapRelay extends MmiStage {

    /**
     * The struct last generated for the partner; it is stored here but not read in this class.
     */
    protected byte[] mNvkeyValue;
	
    public MmiStageSetKeyMapRelay(LorvevelMmiMgr158x mmiMgr) {
        super(mmiMgr);
        TAG = "MmiStageSetKeyMapRelay";

        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        mRelayRaceId = 2561;
        mRelayRaceRespType = RaceType.RESPONSE;

        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {

        // Because mIsRelay is true here, KeyActionUtility receives the relay setting before
        // building the struct.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);

        byte[] key_struct = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());
        mNvkeyValue = key_struct;

        // The payload is the two NV-ID bytes followed by the struct, so its length is always
        // struct length plus 2.
        byte payload[] = new byte[2 + key_struct.length];
        // NV key ID, little-endian
        payload[0] = (byte)0xD6;
        payload[1] = (byte)0xF2;
        System.arraycopy(key_struct, 0, payload, 2, key_struct.length);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        // Only the wrapper is queued and stored under TAG; the inner packet is not kept.
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyMap " + ((mIsRelay) ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        // The switch keys on the inner id 2561; a reply carrying only the outer 3329 would fall
        // through with no effect.
        switch (raceId){
            case 2561:
                RacePacket packet = mCmdPacketMap.get(TAG);

                AgentPartnerEnum partnerEnum = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
                // The PARTNER id is sent, because the constructor sets mIsRelay.
                gLorvevelMmiListenerMgr.notifySetKeyMap(partnerEnum.getId(), status);

                if(status == 0) { //Success
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                } else {
                    // On failure only the packet status changes, and the stage's success flag
                    // stays as it was.
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                break;
        }
    }
}
