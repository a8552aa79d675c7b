/*
 * Builds the key struct from KeyActionInfo's pending gesture settings, puts its NV key in front
 * and sends it to the partner wrapped in a relay command. Only the inner 0x0A01 answer completes
 * the stage, and its status is reported to the listeners as the partner's.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.Utility.KeyActionUtility;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

/**
 * Relay form of MmiStageSetKeyMap: the NV write 0x0A01 of key 0xF2E7 inside the relay command
 * 0x0D01, so the partner stores the key map.
 */
public class MmiStageSetKeyMapRelay extends MmiStage {

    protected byte[] mNvkeyValue;

    public MmiStageSetKeyMapRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        // TAG is also the key under which the command packet is stored in mCmdPacketMap and looked
        // up again when the answer arrives.
        TAG = "MmiStageSetKeyMapRelay";
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // The relay flag and the agent side are handed to KeyActionUtility before the struct is
        // built.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        mNvkeyValue = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());

        // Two extra bytes hold the NV key, low byte first, so a 10-byte struct gives a 12-byte
        // payload.
        byte[] payload = new byte[2 + mNvkeyValue.length];
        payload[0] = (byte) 0xE7;
        payload[1] = (byte) 0xF2;
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);
        RacePacket packet = createWrappedRelayPacket(new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyMap Relay resp packet: " + Converter.byte2HexStr(payload));
        if (raceId != mRelayRaceId) return;
        gLorvevelMmiListenerMgr.notifySetKeyMap(AgentPartnerEnum.PARTNER.getId(), status);
        mCmdPacketMap.get(TAG).setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
