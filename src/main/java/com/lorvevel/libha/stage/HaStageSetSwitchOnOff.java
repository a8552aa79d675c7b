/*
 * Sends one request that sets an on/off value and checks the reply. genRacePackets must run before
 * parsePayloadAndCheckCompeted, because the reply handler finds the request by TAG in
 * mCmdPacketMap. A matching reply marks the packet Success and notifies the listener manager. Any
 * other reply marks it NotSend and sets mStatusCode to -1.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetSwitchOnOff extends HaStage {
    final short CONFIG_TYPE = 0x1;     //setSwitchOnOff
    private byte mType = 0x1;
    private byte mOnOff;

    public HaStageSetSwitchOnOff(LorvevelHaMgr mgr, int onOff) {
        super(mgr);
        TAG = "HaStageSetSwitchOnOff";
        mRaceId = 0x2C87;
        mRaceRespType = RaceType.RESPONSE;
        // The int is narrowed to its low byte, so 257 is sent as 1.
        mOnOff = (byte) onOff;
    }

    @Override
    public final void genRacePackets() {
        byte[] config_type = Converter.shortToBytes(CONFIG_TYPE);
        // The four-byte payload is mType, then the two CONFIG_TYPE bytes in the order shortToBytes
        // returns them, then the on/off byte.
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

        // Checking the length first keeps pkt[6] to pkt[8] in bounds, because && stops at the
        // first false test. Offsets 7 and 8 must echo mType and CONFIG_TYPE.
        if (raceId == mRaceId && pkt.length >= 9
                && pkt[7] == mType && pkt[8] == CONFIG_TYPE) { // Success
            // On success, pkt[6] from the reply is passed to the listener manager together with
            // the value this request sent.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;

            // notify
            gLorvevelHaListenerMgr.notifyHaSwitch(pkt[6], mOnOff);
        } else { // Failure
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
