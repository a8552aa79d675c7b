/*
 * Builds the peer key struct and writes it, with its NV key in front, either as a direct NV write
 * or wrapped in the relay command when the relay subclass has set mIsRelay. Only a 0x0A01 answer
 * completes the stage. In the relay form its status also goes to the listeners as the partner's.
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
 * Writes the peer key map built from the pending gesture settings into NV key 0xF2EF
 * (race 0x0A01); the relay form sends it to the partner inside 0x0D01.
 */
public class MmiStageSetPeerKeyMap extends MmiStage {
    protected byte[] mNvkeyValue;

    public MmiStageSetPeerKeyMap(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        mRaceId = 0x0A01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        mNvkeyValue = KeyActionUtility.genPeerKeyStruct(KeyActionInfo.getToSetGestureSetting());

        byte[] payload = new byte[mNvkeyValue.length + 2];
        payload[0] = (byte) 0xEF;
        payload[1] = (byte) 0xF2;
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);

        // mIsRelay is read here, after every constructor has run, so the subclass's field values
        // decide both the race ID and the wrapping.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mIsRelay ? mRelayRaceId : mRaceId, payload);
        if (mIsRelay) {
            packet = createWrappedRelayPacket(packet);
        }
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetPeerKeyMap " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));
        // The literal 0x0A01 is both the direct race ID and the relay's inner one, so one check
        // serves both forms and ignores the answer to the 0x0D01 wrapper.
        if (raceId != 0x0A01) return;
        if (mIsRelay) {
            gLorvevelMmiListenerMgr.notifySetKeyMap(AgentPartnerEnum.PARTNER.getId(), status);
        }
        mCmdPacketMap.get(TAG).setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
