/*
 * Sets the left and right volume indexes in one request and handles the reply. The two indexes are
 * stored as a two-byte array and appended after the type and config type bytes, making a five-byte
 * payload. That same array is handed to the listener manager when the reply is accepted.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetVolumeIndex extends HaStage {
    final short CONFIG_TYPE = 0x5;     //setVolumeIndex
    private byte mType = 0x1;
    private byte[] mData;

    public HaStageSetVolumeIndex(LorvevelHaMgr mgr, int lIdx, int rIdx) {
        super(mgr);
        TAG = "HaStageSetVolumeIndex";
        mRaceId = 0x2C87;
        mRaceRespType = RaceType.RESPONSE;

        mData = new byte[2];
        // Each index is cast to a byte, so only values from -128 to 127 pass unchanged; 200 is
        // stored as -56.
        mData[0] = (byte) lIdx;
        mData[1] = (byte) rIdx;
    }

    @Override
    public final void genRacePackets() {
        byte[] config_type = Converter.shortToBytes(CONFIG_TYPE);
        byte[] data = {mType, config_type[0], config_type[1], mData[0], mData[1]};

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

        // The packet stored under TAG by genRacePackets is reused here, so that call has to come
        // first.
        RacePacket packet = mCmdPacketMap.get(TAG);

        // The reply must be at least 9 bytes long and echo mType and CONFIG_TYPE at offsets 7 and
        // 8 to count as success.
        if (raceId == mRaceId && pkt.length >= 9
                && pkt[7] == mType && pkt[8] == CONFIG_TYPE) { // Success
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;

            // notify
            gLorvevelHaListenerMgr.notifyHaVolumeIndex(pkt[6], mData);
        } else { // Failure
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
