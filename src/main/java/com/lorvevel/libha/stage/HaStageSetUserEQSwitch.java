/*
 * Turns the user EQ on or off for each side with one request. The constructor packs both flags
 * into one byte for the payload. It also keeps them as separate bytes, and those are what the
 * listener manager receives after an accepted reply. genRacePackets must have queued and stored
 * the packet under TAG before the reply is parsed.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetUserEQSwitch extends HaStage {
    final short CONFIG_TYPE = 0xE;      //setUserEQSwitch
    private byte mType = 0x1;
    private byte[] mData;
    private byte mLeftOnOff;
    private byte mRightOnOff;

    public HaStageSetUserEQSwitch(LorvevelHaMgr mgr, boolean leftOnOff, boolean rightOnOff) {
        super(mgr);
        TAG = "HaStageSetUserEQSwitch";
        mRaceId = 0x2C87;
        mRaceRespType = RaceType.RESPONSE;

        mData = new byte[1];
        mData[0] = 0x0;

        // Left goes in bit 0 and right in bit 1. Left on with right off gives 0x01, right only
        // gives 0x02, and both give 0x03.
        mData[0] = (byte) (leftOnOff == false ? 0x00 : 0x01);
        mData[0] |= (byte) ((rightOnOff == false ? 0x00 : 0x01) << 1);

        // These are kept as plain 0 or 1 values for the notification, separate from the packed
        // byte that goes on the wire.
        mLeftOnOff = (byte) (leftOnOff == false ? 0x00 : 0x01);
        mRightOnOff = (byte) (rightOnOff == false ? 0x00 : 0x01);
    }

    @Override
    public final void genRacePackets() {
        byte[] config_type = Converter.shortToBytes(CONFIG_TYPE);
        byte[] data = {mType, config_type[0], config_type[1], mData[0]};
        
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

        // Failure here covers a short reply, another command id, or a mismatch at offset 7 or 8.
        if (raceId == mRaceId && pkt.length >= 9
                && pkt[7] == mType && pkt[8] == CONFIG_TYPE) { // Success
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;

            // notify
            gLorvevelHaListenerMgr.notifyHaUserEQSwitch(pkt[6], mLeftOnOff, mRightOnOff);
        } else { // Failure
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
