/*
 * Sends the current gesture settings as a peer key map through the relay path. genRacePackets
 * hands the relay flag and gIsAgentRight to KeyActionUtility, builds the struct, prefixes it with
 * EF F2, and places it in an inner packet. That inner packet is wrapped with
 * createWrappedRelayPacket, and the wrapper is queued and stored under TAG.
 * parsePayloadAndCheckCompeted accepts only replies carrying the inner id. It reports the status
 * to the listener, then updates the stored packet.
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

public class MmiStageSetPeerKeyMapRelay extends MmiStage {
    protected byte[] mNvkeyValue;

    public MmiStageSetPeerKeyMapRelay(LorvevelMmiMgr158x lorvevelMmiMgr158X) {
        super(lorvevelMmiMgr158X);
        TAG = "MmiStageSetPeerKeyMapRelay";
        // The wrapper id 3329 expects an INDICATION, and the inner id 2561 expects a RESPONSE.
        // Because mIsRelay is true, KeyActionUtility.setParam receives true, and the route
        // resolves to PARTNER.
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 2561;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        byte[] peerKeyMap = KeyActionUtility.genPeerKeyStruct(
                KeyActionInfo.getToSetGestureSetting());

        mNvkeyValue = peerKeyMap;

        // Payload: [EF] [F2] [Data], prefixed with Feature ID(EF) and Sub ID(F2)
        byte[] payload = new byte[peerKeyMap.length + 2];
        // A struct of n bytes gives an n + 2 byte payload, with the struct starting at index 2.
        payload[0] = (byte)0xEF;
        payload[1] = (byte)0xF2;
        System.arraycopy(peerKeyMap, 0, payload, 2, peerKeyMap.length);

        RacePacket innerPacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);

        RacePacket packet = createWrappedRelayPacket(innerPacket);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] racePacketBytes, byte status,
                                                   int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyMap " + (mIsRelay ? "Relay" : "") +
                " resp packet: " + Converter.byte2HexStr(racePacketBytes));

        // The check uses the inner id 2561, not the wrapper id in mRaceId, and any other id
        // returns before anything is notified.
        if (raceId != 2561) return ;

        RacePacket packet = mCmdPacketMap.get(TAG);
        int route;
        if (mIsRelay) {
            route = AgentPartnerEnum.PARTNER.getId();
        } else {
            route = AgentPartnerEnum.AGENT.getId();
        }
        // The listener receives the status before the packet status is set, and it receives it
        // whether the status is zero or not.
        gLorvevelMmiListenerMgr.notifySetKeyMap(route, status);

        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            // On a nonzero status, mIsRespSuccess and mStatusCode are left unchanged.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
