/*
 * Writes a data block under an NVKEY id through the relay path and checks the reply.
 * genRacePackets builds an inner packet with the id followed by the data and wraps it with
 * createWrappedRelayPacket. Only the wrapper is queued and stored in mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted fetches that wrapper by TAG, so packets must be generated first. It
 * validates the reply length and the echoed id, updates the packet status, mIsRespSuccess and
 * mStatusCode, and on success notifies the listener manager.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStageSetNvkeyInfoRelay extends MmiStage {
    protected short mNvkeyId;
    protected byte[] mData;

    public MmiStageSetNvkeyInfoRelay(LorvevelMmiMgr158x lorvevelMmiMgr158X,
                                     short nvkeyId, byte[] data) {
        super(lorvevelMmiMgr158X);

        // The wrapper uses id 3329 and expects an INDICATION, while the inner command uses id 2573
        // and expects a RESPONSE. Because mIsRelay is set true here, the route in
        // parsePayloadAndCheckCompeted resolves to PARTNER unless the flag is changed later.
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 2573;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;

        mNvkeyId = nvkeyId;
        mData = data;

        TAG = "MmiStageSetNvkeyInfoRelay";
    }

    @Override
    public final void genRacePackets() {
        byte[] nvkeyIdBytes = Converter.shortToBytes(mNvkeyId);

        ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
        for (byte b : nvkeyIdBytes) {
            bOutputStream.write(b);
        }
        // A null mData throws NullPointerException here; the payload length is the id byte count
        // plus mData.length.
        for (byte b : mData) {
            bOutputStream.write(b);
        }

        byte[] payload = bOutputStream.toByteArray();
        // The inner packet carries the inner id. Only the wrapped packet goes into the queue and
        // the map.
        RacePacket innerPacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        RacePacket packet = createWrappedRelayPacket(innerPacket);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] racePacketBytes, byte status,
                                                   int raceType) {
        // The length comes from bytes 2 and 3, passed with byte 3 first. It is used only for
        // logging, so the reply must have at least four bytes.
        short length = Converter.bytesToShort(racePacketBytes[3], racePacketBytes[2]);
        gLogger.d(TAG, "resp length: " + length);
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(racePacketBytes));

        RacePacket packet = mCmdPacketMap.get(TAG);
        // The check uses the inner id 2573, not the wrapper id held in mRaceId. At least nine
        // bytes are required because indexes 7 and 8 hold the echoed id.
        if (raceId != 2573 || racePacketBytes.length < 9) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return ;
        } else {
            short returnNvId = Converter.bytesToShort(racePacketBytes[8], racePacketBytes[7]);

            // If the echoed id differs from the one sent, the reply is treated like a malformed
            // reply.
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
                // Byte 6 of the reply is forwarded as is, along with the id and data that were
                // sent.
                gLorvevelMmiListenerMgr.notifyNvkeyInfo(
                        route, racePacketBytes[6], mNvkeyId, mData);
            }
        }
    }
}
