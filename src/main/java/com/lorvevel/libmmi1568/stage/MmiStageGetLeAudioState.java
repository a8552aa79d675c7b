/*
 * Reads an LE Audio state byte from NV key 6418. genRacePackets builds the read request with the
 * inherited genReadNvKeyPacket and stores it under TAG. parsePayloadAndCheckCompeted accepts the
 * reply only by the data length it reports, and it compares no race ID.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetLeAudioState extends MmiStage{
    protected int mNvKeyID = 6418;

    public MmiStageGetLeAudioState(LorvevelMmiMgr1568 mgr) {
        super(mgr);
        TAG = "MmiStageGetLeAudioState";
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = genReadNvKeyPacket(Converter.shortToBytes ((short)mNvKeyID));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // The length is taken from payload[2..3], with payload[3] passed first to
        // Converter.bytesToShort.
        short nvLen = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + nvLen);

        RacePacket packet = mCmdPacketMap.get(TAG);

        // Only a length of exactly 5 counts as success, and payload[8] is then the reported state;
        // any other length sets the failure fields and the NotSend status.
        if (nvLen == 5) {
            mIsRespSuccess = true;
            mStatusCode = 0;
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyLeAudioState(payload[8]);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }
}
