/*
 * Writes the gesture key map to the device with race id 0x0A01. genRacePackets builds the key
 * structure from KeyActionInfo's pending gesture settings through KeyActionUtility, prefixes it
 * with 0xE7 0xF2 and queues it under TAG. The parse method ignores replies with another race id;
 * otherwise it reports the status and marks the stored packet.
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

public class MmiStageSetKeyMap extends MmiStage {

    /**
     * Built at generation time rather than in the constructor, so it reflects the settings current
     * when packets are generated.
     */
    protected byte[] mNvkeyValue;

    public MmiStageSetKeyMap(LorvevelMmiMgr lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageSetKeyMap";
        mRaceId = 0x0A01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // Passes the relay flag and gIsAgentRight to the utility before the structure is
        // generated; keep that order when changing this method.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        mNvkeyValue = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());

        byte[] payload = new byte[2 + mNvkeyValue.length];
        payload[0] = (byte) 0xE7;
        payload[1] = (byte) 0xF2;
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyMap " + (mIsRelay? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(rawPayload));

        // A reply for another race id returns early, with no listener call and the packet status
        // left as it was.
        if (raceId != mRaceId) {
            return;
        }

        RacePacket packet = mCmdPacketMap.get(TAG);
        AgentPartnerEnum myRole =  mIsRelay? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLorvevelMmiListenerMgr.notifySetKeyMap(myRole.getId(), status);
        // Only status 0 sets success and a zero status code; any other status leaves the packet
        // NotSend.
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }

}
