/*
 * Asks for the environment detection status and reports the mode byte and current state to
 * listeners. The request carries type 3 and action 2. A reply with another race ID, fewer than 9
 * bytes or another type at index 7 sets status -1 and NotSend.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageGetEnvironmentDetectionStatus extends AncStage {
    private int mType = 0x3;
    private int mAction = 0x2;

    public AncStageGetEnvironmentDetectionStatus(LorvevelAncMgr mgr) {
        super(mgr);
        TAG = "AncStageGetEnvironmentDetectionStatus";
        mRaceId = 0x0e17;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // The two-byte request is the type followed by the action.
        byte[] rawData = new byte[] {(byte) mType, (byte) mAction};

        RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, rawData);

        mCmdPacketQueue.offer(cmdPkt_0);
        mCmdPacketMap.put(TAG, cmdPkt_0);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPayload));
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if (respRaceId != mRaceId || respPayload.length < 9) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        if (respPayload[7] != mType) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // Byte 6 is read as the experience mode and byte 8 as the current state. Both rely on the
        // 9-byte minimum checked above.
        byte experienceMode = respPayload[6];
        byte currentState = respPayload[8];

        // status_code is not consulted, so any reply that passes both checks is recorded as
        // Success with code 0.
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
        gLorvevelAncListenerMgr.notifyEnvironmentDetectionStatus(experienceMode, currentState);
    }
}
