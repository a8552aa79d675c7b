/*
 * Switches volume syncing on or off with a single request and records whether the device accepted
 * it. genRacePackets queues a four-byte command and keeps it under TAG.
 * parsePayloadAndCheckCompeted then either marks that packet Success, sets mStatusCode to 0 and
 * notifies listeners, or marks it NotSend with mStatusCode -1.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetVolumeSyncSwitch extends HaStage {
    final short CONFIG_TYPE = 0x6;     //setVolumeSyncSwitch
    private byte mType = 0x1;
    private byte mOnOff;

    public HaStageSetVolumeSyncSwitch(LorvevelHaMgr mgr, int onOff) {
        super(mgr);
        TAG = "HaStageSetVolumeSyncSwitch";
        mRaceId = 0x2C87;
        mRaceRespType = RaceType.RESPONSE;
        // The value is truncated to its low byte, so 256 would be sent as 0.
        mOnOff = (byte) onOff;
    }

    @Override
    public final void genRacePackets() {
        byte[] config_type = Converter.shortToBytes(CONFIG_TYPE);
        byte[] data = {mType, config_type[0], config_type[1], mOnOff};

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

        // Because && stops at the first false test, a reply under 9 bytes is rejected before any
        // of its bytes are read.
        if (raceId == mRaceId && pkt.length >= 9
                && pkt[7] == mType && pkt[8] == CONFIG_TYPE) { // Success
            // On success, pkt[6] is forwarded from the reply, while the on/off value is the one
            // this request sent.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;

            // notify
            gLorvevelHaListenerMgr.notifyHaVolumeSyncSwitch(pkt[6], mOnOff);
        } else { // Failure
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
