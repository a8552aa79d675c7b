/*
 * Sends the request that turns WNR on or off and evaluates the reply. The command id 0x2C87 is
 * shared with the other stages shown. Along with the type byte, the echoed config type 0xA at
 * offset 8 is what ties a reply to this request.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetWnrOnOff extends HaStage {
    final short CONFIG_TYPE = 0xA; //setWnrOnOff
    private byte mType = 0x1;
    private byte mOnOff;

    public HaStageSetWnrOnOff(LorvevelHaMgr mgr, int onOff) {
        super(mgr);
        TAG = "HaStageSetWnrOnOff";
        mRaceId = 0x2C87;
        mRaceRespType = RaceType.RESPONSE;
        // Values above 255 wrap when narrowed, so 258 becomes 2.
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

        // This needs genRacePackets to have run so that TAG maps to the sent packet.
        RacePacket packet = mCmdPacketMap.get(TAG);

        if (raceId == mRaceId && pkt.length >= 9
                && pkt[7] == mType && pkt[8] == CONFIG_TYPE) { // Success
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;

            // notify
            gLorvevelHaListenerMgr.notifyHaWnrSwitch(pkt[6], mOnOff);
        } else { // Failure
            // Any rejected reply leaves the packet NotSend and mStatusCode at -1.
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
