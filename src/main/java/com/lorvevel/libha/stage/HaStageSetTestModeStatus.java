/*
 * Requests a test mode setting and interprets the answer. The constructor stores the mode, and
 * genRacePackets queues a four-byte command and files it under TAG. parsePayloadAndCheckCompeted
 * retrieves that same packet, so genRacePackets has to run first. The outcome lands in
 * mIsRespSuccess and mStatusCode.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetTestModeStatus extends HaStage {
    final short CONFIG_TYPE = 0x14;     //setTestModeStatus
    private byte mType = 0x1;
    private byte mMode;

    public HaStageSetTestModeStatus(LorvevelHaMgr mgr, int mode) {
        super(mgr);
        TAG = "HaStageSetTestModeStatus";
        mRaceId = 0x2C87;
        mRaceRespType = RaceType.RESPONSE;
        // Only the low 8 bits of mode survive the cast.
        mMode = (byte) mode;
    }

    @Override
    public final void genRacePackets() {
        byte[] config_type = Converter.shortToBytes(CONFIG_TYPE);
        // The payload order is mType, the two CONFIG_TYPE bytes as shortToBytes returns them, then
        // the mode byte.
        byte[] data = {mType, config_type[0], config_type[1], mMode};

        // create packet
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);
        // add packet to queue and map
        mCmdPacketQueue.offer(packet); // queue for race packet exchange
        mCmdPacketMap.put(TAG, packet); // map for race packet exchange result
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] pkt,
                                                   byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(pkt));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // A reply shorter than 9 bytes, carrying another command id, or not echoing the type and
        // config type is treated as a failure.
        if (raceId == mRaceId && pkt.length >= 9
                && pkt[7] == mType && pkt[8] == CONFIG_TYPE) { // Success
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;

            // notify
            gLorvevelHaListenerMgr.notifyHaTestModeSwitch(pkt[6], mMode);
        } else { // Failure
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
