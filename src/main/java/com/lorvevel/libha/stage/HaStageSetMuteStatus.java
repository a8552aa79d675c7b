/*
 * Sends one packet carrying a left and a right mute status under config type 0x17, then checks the
 * reply. genRacePackets lays out mType, the config-type bytes, then the left and right status. The
 * packet is queued and kept under TAG so the response handler can mark it Success or NotSend and,
 * on success, notify the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetMuteStatus extends HaStage {
    final short CONFIG_TYPE = 0x17;

    private byte mType = 0x01;
    private byte mLeftStatus;
    private byte mRightStatus;

    public HaStageSetMuteStatus(LorvevelHaMgr mgr, int l_status, int r_status) {
        super(mgr);
        TAG = "HaStageSetMuteStatus";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        // Each status is cut to its low eight bits: 0 and 1 pass unchanged, and 258 becomes 2.
        mLeftStatus = (byte)l_status;
        mRightStatus = (byte)r_status;
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 23
        //2 bytes data 00 00
        byte[] data = new byte[] {
                mType,
                cmd[0],
                cmd[1],
                mLeftStatus,
                mRightStatus,
        };

        //Gen Packet
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(this.TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        //Parse payload
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // Byte 6 is read only after this check confirms the nine-byte minimum.
        if(raceId != mRaceId || payload.length < 9 ||
                payload[7] != mType || payload[8] != CONFIG_TYPE){
            //failed.
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        //success
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;

        byte side = payload[6];
        // Both requested statuses go to the listener as separate values, along with the side byte
        // from the reply.
        gLorvevelHaListenerMgr.notifyHaMute(side, mLeftStatus, mRightStatus);
    }
}
