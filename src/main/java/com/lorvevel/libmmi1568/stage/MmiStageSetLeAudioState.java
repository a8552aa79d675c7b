/*
 * Sends an on or off request as a two-byte RACE command with ID 0x1101 and reads back one status
 * byte. The reply is judged only by byte 6, with no check of race ID or module ID, unlike the
 * 0x2C82 stages.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;

import java.io.ByteArrayOutputStream;

public class MmiStageSetLeAudioState extends MmiStage {
    boolean mIsON;

    public MmiStageSetLeAudioState(LorvevelMmiMgr1568 mgr, boolean isON) {
        super(mgr);
        TAG = "MmiStageSetLeAudioState";
        mIsON = isON;
        mRaceId = 0x1101;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {

        // The first byte selects the action: 0xB1 for on and 0xB2 for off. The second byte is
        // always 0x00.
        byte[] nullPayload = new byte[2];
        if (mIsON)
            nullPayload[0] = (byte) 0xB1;
        else
            nullPayload[0] = (byte) 0xB2;
        nullPayload[1] = (byte) 0x00;

        // ByteArrayOutputStream.write keeps the low 8 bits of each int, so both bytes reach the
        // packet unchanged.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(nullPayload[0]);
        bos.write(nullPayload[1]);

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, bos.toByteArray());
        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte race_status, int raceType) {

        gLogger.d(TAG, "resp status: " + race_status);


        byte powerStatus = payload[6];

        RacePacket packet = mCmdPacketMap.get(TAG);
        // Zero means success: the stage sets mIsRespSuccess and status code 0 itself, and
        // listeners get 1 or 0 from the requested state. Any other value resets the packet to
        // NotSend.
        if (powerStatus == 0x00) {
            mIsRespSuccess = true;
            mStatusCode = 0;

            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyLeAudioState(mIsON ? (byte) 0x01 : (byte) 0x00);

        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
