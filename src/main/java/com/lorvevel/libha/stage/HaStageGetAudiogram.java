/*
 * Reads one NV key record from the device and gives its content to the HA listener manager, tagged
 * as agent or partner according to mIsRelay. genRacePackets queues a read request keyed by TAG.
 * parsePayloadAndCheckCompeted validates the echoed key and the reported length before copying the
 * record. HaStageGetAudiogramRelay reuses this parser unchanged.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetAudiogram extends HaStage {
    /**
     * This is the key to read. The reply must echo it in data[7] and data[8], or the stage fails.
     */
    private short mNvKeyID = (short) 0xEF20;

    public HaStageGetAudiogram(LorvevelHaMgr gLorvevelHaMgr) {
        super(gLorvevelHaMgr);
        TAG = "HaStageGetAudiogram";
        mRaceId = 0x0A0C;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public void genRacePackets() {
        byte[] id = Converter.shortToBytes(mNvKeyID);
        // The requested read size is 1000 bytes, sent after the key in Converter.shortToBytes
        // order.
        byte[] size = Converter.shortToBytes((short) 1000);
        byte[] payload = new byte[]{id[0], id[1], size[0], size[1]};
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);


        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);

    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] data, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(data));
        RacePacket racePacket = mCmdPacketMap.get(TAG);

        // compared against the NV read race id, also when this stage is relayed
        if (id == 0x0A0C && data.length >= 11) {
            // Converter receives data[8] first and data[7] second, the same pairing used below for
            // the length in data[9] and data[10].
            short nvKeyId = Converter.bytesToShort(data[8], data[7]);
            if (mNvKeyID != nvKeyId) {
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId=" + nvKeyId);
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;

            }
            // Success is marked before the length check, which can still turn the status back to
            // NotSend.
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;


            int actualNvSize = Converter.bytesToU16(data[10], data[9]);
            // The length must be non-zero and fit in the bytes after offset 11. With a 30-byte
            // reply, a length of 19 passes and 20 fails.
            if (actualNvSize == 0 || actualNvSize > data.length - 11) {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            byte[] content = new byte[actualNvSize];
            System.arraycopy(data, 11, content, 0, content.length);
            // The relay subclass sets mIsRelay, so its results are reported with the partner id.
            gLorvevelHaListenerMgr.notifyHaAudiogram(mIsRelay?AgentPartnerEnum.PARTNER.getId():AgentPartnerEnum.AGENT.getId(), data[6], content);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
