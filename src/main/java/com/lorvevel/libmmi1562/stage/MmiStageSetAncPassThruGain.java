/*
 * Sets the pass-through gain to the constructor's level and reports the gain the device echoes
 * back. genRacePackets builds a five-byte parameter and queues it under TAG. The parser accepts a
 * reply only when it carries this stage's race id and echoes the type and module bytes that were
 * sent.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageSetAncPassThruGain extends MmiStage{
    /**
     * Fixed at 1 and sent as the last payload byte.
     */
    private byte syncMode = (byte)1;
    short mGain;
    public MmiStageSetAncPassThruGain(LorvevelMmiMgr mmiMgr, short level)
    {
        super(mmiMgr);

        mGain = level;

        mRaceId = 3590;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        final int PAYLOAD_SIZE = 5;
        int index = 0;
        byte []payload = new byte[PAYLOAD_SIZE];
        payload[index++] = 0x00; // type
        payload[index++] = 0x0f; // module id
        byte[] level = Converter.shortToBytes(mGain);
        // The gain occupies bytes 2 and 3, in Converter.shortToBytes order. For example, level 300
        // gives type 0x00, module 0x0f, the two gain bytes, then sync 0x01.
        System.arraycopy(level, 0, payload, index, 2);
        index += 2;

        payload[index] = syncMode;

        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte []payload, byte status, int raceRespType) {
        gLogger.d(TAG, "MmiStageSetAncPassThruGain resp packet: " + Converter.byte2HexStr(payload));
        RacePacket pkt = mCmdPacketMap.get(TAG);
        // Bytes 6 and 7 must echo the 0x00 type and the 0x0f module. Any mismatch, or another race
        // id, sets mStatusCode to -1 and marks NotSend without notifying.
        if ((raceId == mRaceId) && (payload[6] == 0x00) && (payload[7] == 0x0f)) {
            short level = Converter.bytesToShort(payload[9], payload[8]);

            // Listeners get the echoed gain before the status is checked, so a nonzero status
            // still notifies them.
            gLorvevelMmiListenerMgr.notifySetAncPassThruGain(level);

            if (status == 0) {
                pkt.setPacketStatusEnum(PacketStatusEnum.Success);
            } else {
                pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
