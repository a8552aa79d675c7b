/*
 * Sends one 0x1101 command that sets share mode to follower or to the other role, then reports the
 * device's answer to the listener. genRacePackets builds a two-byte payload and stores the packet
 * in the queue and under TAG in the map. parsePayloadAndCheckCompeted looks that packet up again
 * only when a response with the same id arrives.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStageSetShareMode extends MmiStage {
    boolean mIsFollower;

    /**
     * Instantiates a new stage that sets the share mode.
     *
     * @param mgr the mgr
     */
    public MmiStageSetShareMode(LorvevelMmiMgr mgr, boolean isFollower) {
        super(mgr);
        TAG = "MmiStageSetShareMode";
        mIsFollower = isFollower;
        mRaceId = 0x1101;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Follower gives 0xB6 0x00 and any other case gives 0xB5 0x00, so the payload is always
        // two bytes.
        if (mIsFollower) {
            data.write((byte) 0xB6);
            data.write((byte) 0);
        } else {
            data.write((byte) 0xB5);
            data.write((byte) 0);
        }
        final byte[] payload = data.toByteArray();

        final RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        if (raceId != mRaceId)
            return;

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // The status passed in is replaced by byte 6 of the payload, so the payload must hold at
        // least 7 bytes.
        statusCode = payload[6];

        if(statusCode == 0x00) {
            gLorvevelMmiListenerMgr.notifySetShareModeStatus(statusCode);
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            gLorvevelMmiListenerMgr.notifySetShareModeStatus(statusCode);
        }
    }
}
