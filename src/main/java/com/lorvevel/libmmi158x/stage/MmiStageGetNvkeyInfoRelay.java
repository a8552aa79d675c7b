/*
 * Reads one NV key on the partner side by wrapping the 2572 NV-read command in a relay packet. The
 * constructor sets the outer id to 3329 with an INDICATION reply and the inner id to 2572 with a
 * RESPONSE reply, and marks the stage as relay. genRacePackets builds the same 4-byte request as
 * the direct stage, wraps it with createWrappedRelayPacket, and queues the wrapper under TAG.
 * parsePayloadAndCheckCompeted acts only on the inner 2572 reply, checks the key ID and data
 * length, and then notifies listeners.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStageGetNvkeyInfoRelay extends MmiStage {

    /**
     * Key requested through the relay; the inner reply must echo it.
     */
    protected short mNvkeyId;

    public MmiStageGetNvkeyInfoRelay(LorvevelMmiMgr158x mmiMgr, short nvkeyId) {
        super(mmiMgr);
        mRaceId = 3329;
        // The inner command the partner executes; its id is also the one the parser matches.
        mRelayRaceId = 2572;
        mIsRelay = true;

        mRaceRespType = RaceType.INDICATION;
        mRelayRaceRespType = RaceType.RESPONSE;

        mNvkeyId = nvkeyId;
        TAG = "MmiStageGetNvkeyInfoRelay";
    }

    @Override
    public final void genRacePackets() {
        // Inner payload: the key-ID bytes followed by the two bytes of the timeout value 1000, 4
        // bytes in all.
        byte[] cmdInfo = Converter.shortToBytes(mNvkeyId);
        byte[] timeout = Converter.shortToBytes((short)1000);

        ByteArrayOutputStream bdata = new ByteArrayOutputStream();
        for(byte b: cmdInfo){
            bdata.write(b);
        }
        for(byte b: timeout){
            bdata.write(b);
        }
        byte[] payload = bdata.toByteArray();

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);

        // Only the wrapper is queued and stored under TAG, so the status set during parsing lands
        // on the wrapper and not on the inner packet.
        packet = createWrappedRelayPacket(packet);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        short plyloadLen = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + plyloadLen);
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // The check is against 2572, the inner relay id, not the outer 3329; 11 bytes are needed
        // to read the status, key ID and data-length fields.
        if(raceId == 2572 && payload.length >= 11){
            // status at 6, NV id at 7-8, data length at 9-10, data from 11 (little-endian)
            byte status_byte = payload[6];
            short id = Converter.bytesToShort(payload[8], payload[7]);
            short expect_id = mNvkeyId;
            // A mismatched key fails the stage without notifying listeners.
            if(expect_id != id){
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + expect_id + " returnNvId=" + id);
                mIsRespSuccess = false;
                mStatusCode = -1;
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            // Success is set before the length check, which can still reverse it.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;

            int data_len = Converter.bytesToU16(payload[10], payload[9]);
            // The declared length must be nonzero and fit after offset 11; for example 20 bytes
            // leave room for 9, so a length of 10 is rejected.
            if(data_len == 0 || data_len > payload.length - 11){
                mIsRespSuccess = false;
                mStatusCode = -1;
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }
            byte[] data_byte = new byte[data_len];
            System.arraycopy(payload, 11, data_byte, 0, data_byte.length);

            // Because the constructor sets mIsRelay to true, this stage reports the PARTNER id.
            AgentPartnerEnum partnerEnum = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
            gLorvevelMmiListenerMgr.notifyNvkeyInfo(partnerEnum.getId(), status_byte, mNvkeyId, data_byte);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
