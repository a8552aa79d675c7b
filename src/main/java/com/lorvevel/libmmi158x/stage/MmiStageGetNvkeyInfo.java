/*
 * Asks the device for the contents of one NV key and forwards the returned bytes to listeners.
 * genRacePackets sends race command 2572 carrying the key ID followed by a second two-byte value,
 * and stores the packet under TAG. parsePayloadAndCheckCompeted checks that the reply matches that
 * command and that key, and validates the declared data length. Only then does it copy the data
 * and call notifyNvkeyInfo. Every failure path sets the stage to failed and the packet to NotSend.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStageGetNvkeyInfo extends MmiStage {

    /**
     * Key requested by this stage; the reply must echo the same ID or it is rejected.
     */
    protected short mNvkeyId;

    public MmiStageGetNvkeyInfo(LorvevelMmiMgr158x mmiMgr, short nvkeyId) {
        super(mmiMgr);
        mRaceId = 2572;
        mNvkeyId = nvkeyId;
        TAG = "MmiStageGetNvkeyInfo";
    }

    @Override
    public final void genRacePackets() {
        // The payload is 4 bytes: the two key-ID bytes, then the two bytes of the value held in
        // timeout.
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

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        short plyloadLen = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + plyloadLen);
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);
        // Decoding needs the reply to carry the same race id that was sent and at least 11 bytes,
        // enough to reach the data-length field at offsets 9-10.
        if(raceId == 2572 && payload.length >= 11){
            // status at 6, NV id at 7-8, data length at 9-10, data from 11 (little-endian)
            byte status_byte = payload[6];
            short id = Converter.bytesToShort(payload[8], payload[7]);
            short expect_id = mNvkeyId;
            // A reply for a different key is treated as a failure rather than passed on, so
            // listeners never receive data labelled with the wrong key.
            if(expect_id != id){
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + expect_id + " returnNvId=" + id);
                mIsRespSuccess = false;
                mStatusCode = -1;
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            // Success is recorded before the data length is checked; the check below can still
            // turn it back to failure.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;

            // The data length is read unsigned, so values up to 65535 do not turn negative before
            // the bounds check.
            int data_len = Converter.bytesToU16(payload[10], payload[9]);
            // The length must be nonzero and fit after offset 11; for example a 15-byte payload
            // holds 4 data bytes, so a length of 5 fails and 4 is accepted.
            if(data_len == 0 || data_len > payload.length - 11){
                mIsRespSuccess = false;
                mStatusCode = -1;
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }
            byte[] data_byte = new byte[data_len];
            System.arraycopy(payload, 11, data_byte, 0, data_byte.length);

            // Listeners get AGENT unless the inherited mIsRelay flag is set.
            AgentPartnerEnum partnerEnum = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
            gLorvevelMmiListenerMgr.notifyNvkeyInfo(partnerEnum.getId(), status_byte, mNvkeyId, data_byte);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
