/*
 * Sends one command that writes a data block under an NVKEY id, then checks the device's reply.
 * genRacePackets puts the id and the data into one packet that expects a response, queues it and
 * stores it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted looks the packet up by that
 * same TAG, so genRacePackets must run first. It then marks the packet Success or NotSend, sets
 * mIsRespSuccess and mStatusCode, and on success reports the write to the listener manager along a
 * route chosen from mIsRelay.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStageSetNvkeyInfo extends MmiStage {
    protected short mNvkeyId;
    protected byte[] mData;

    public MmiStageSetNvkeyInfo(LorvevelMmiMgr158x lorvevelMmiMgr158X,
                                short nvkeyId, byte[] data) {
        super(lorvevelMmiMgr158X);

        // Command id 2573; parsePayloadAndCheckCompeted checks the reply against this same literal
        // rather than reading mRaceId.
        mRaceId = 2573;
        mNvkeyId = nvkeyId;
        mData = data;

        TAG = "MmiStageSetNvkeyInfo";
    }

    @Override
    public final void genRacePackets() {
        byte[] nvkeyIdBytes = Converter.shortToBytes(mNvkeyId);

        ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
        // The id bytes come first and the data follows, so the payload length is the id byte count
        // plus mData.length; a null mData throws NullPointerException in the second loop.
        for (byte b : nvkeyIdBytes) {
            bOutputStream.write(b);
        }
        for (byte b : mData) {
            bOutputStream.write(b);
        }

        byte[] payload = bOutputStream.toByteArray();
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] racePacketBytes, byte status,
                                                   int raceType) {
        // Bytes 2 and 3 are passed to bytesToShort with byte 3 first; the value is only logged,
        // and the reply must hold at least four bytes to get this far.
        short length = Converter.bytesToShort(racePacketBytes[3], racePacketBytes[2]);
        gLogger.d(TAG, "resp length: " + length);
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(racePacketBytes));

        RacePacket packet = mCmdPacketMap.get(TAG);
        // The reply needs at least nine bytes because the echoed id is read from indexes 7 and 8;
        // a shorter reply or another command id counts as a failure.
        if (raceId != 2573 || racePacketBytes.length < 9) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return ;
        } else {
            short returnNvId = Converter.bytesToShort(racePacketBytes[8], racePacketBytes[7]);

            // A reply that echoes a different id fails in the same way as a malformed one.
            if (mNvkeyId != returnNvId) {
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + mNvkeyId + " returnNvId=" + returnNvId);
                mIsRespSuccess = false;
                mStatusCode = -1;
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return ;
            } else {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;

                int route;
                if (mIsRelay) {
                    route = AgentPartnerEnum.PARTNER.getId();
                } else {
                    route = AgentPartnerEnum.AGENT.getId();
                }
                // Index 6 of the reply is passed on unchanged, together with the requested id and
                // the data that was sent.
                gLorvevelMmiListenerMgr.notifyNvkeyInfo(
                        route, racePacketBytes[6], mNvkeyId, mData);
            }
        }
    }
}
