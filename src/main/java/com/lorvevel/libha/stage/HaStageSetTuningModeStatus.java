/*
 * Sets tuning mode for the left and right sides in one request and reports the result. The
 * constructor folds both sides into one bit mask, which is sent as the last byte of a four-byte
 * payload. On an accepted reply the same mask is handed to the listener manager. A rejected reply
 * leaves the packet NotSend and mStatusCode at -1.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetTuningModeStatus extends HaStage {
    final short CONFIG_TYPE = 0x13;     // setTuningModeStatus
    private byte mType = 0x1;
    private byte mMode = 0x0;

    public HaStageSetTuningModeStatus(LorvevelHaMgr mgr, int leftOn, int rightOn) {
        super(mgr);
        TAG = "HaStageSetTuningModeStatus";
        mRaceId = 0x2C87;
        mRaceRespType = RaceType.RESPONSE;

        // Bit 0 holds the left side and bit 1 the right, and any nonzero argument counts as on. So
        // (1, 0) gives 0x01, (0, 5) gives 0x02 and (1, 1) gives 0x03.
        mMode = (byte)(leftOn == 0 ? 0x00 : 0x01);
        mMode |= (byte)(rightOn == 0 ? 0x00 : 0x02);
    }

    @Override
    public final void genRacePackets() {
        byte[] config_type = Converter.shortToBytes(CONFIG_TYPE);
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

        // This lookup by TAG needs genRacePackets to have stored the packet first.
        RacePacket packet = mCmdPacketMap.get(TAG);

        if (raceId == mRaceId && pkt.length >= 9
                && pkt[7] == mType && pkt[8] == CONFIG_TYPE) { // Success
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;

            // notify
            gLorvevelHaListenerMgr.notifyHaTuningModeStatus(pkt[6], mMode);
        } else { // Failure
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
