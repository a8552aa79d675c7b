/*
 * Sends the current gesture settings as a peer key map and records whether the device accepted it.
 * genRacePackets first passes this stage's relay flag and gIsAgentRight to KeyActionUtility. It
 * then builds the key struct from KeyActionInfo, prefixes it, and queues the packet and stores it
 * under TAG. parsePayloadAndCheckCompeted ignores replies for other ids and sets the stored packet
 * to Success when the status is zero, otherwise NotSend.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetPeerKeyMap extends MmiStage {
    protected byte[] mNvkeyValue;

    public MmiStageSetPeerKeyMap(LorvevelMmiMgr158x lorvevelMmiMgr158X) {
        super(lorvevelMmiMgr158X);
        TAG = "MmiStageSetPeerKeyMap";
        mRaceId = 2561;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // setParam is called before genPeerKeyStruct, so the struct is generated after this
        // stage's flags are handed over.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        byte[] peerKeyMap = KeyActionUtility.genPeerKeyStruct(
                KeyActionInfo.getToSetGestureSetting());

        mNvkeyValue = peerKeyMap;

        // Payload: [EF] [F2] [Data], prefixed with Feature ID(EF) and Sub ID(F2)
        byte[] payload = new byte[peerKeyMap.length + 2];
        // For example, a 10-byte struct gives a 12-byte payload: EF at index 0, F2 at index 1, and
        // the struct at indexes 2 through 11.
        payload[0] = (byte)0xEF;
        payload[1] = (byte)0xF2;
        System.arraycopy(peerKeyMap, 0, payload, 2, peerKeyMap.length);

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] racePacketBytes, byte status,
                                                   int raceType) {
        gLogger.d(TAG, "MmiStageSetPeerKeyMap " + (mIsRelay ? "Relay" : "") +
                " resp packet: " + Converter.byte2HexStr(racePacketBytes));

        // Replies for other command ids leave the packet status unchanged. The packet lookup needs
        // genRacePackets to have stored it under TAG first.
        if (raceId != mRaceId) return ;

        RacePacket packet = mCmdPacketMap.get(TAG);
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
