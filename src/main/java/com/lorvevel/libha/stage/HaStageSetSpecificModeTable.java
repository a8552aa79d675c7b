/*
 * Sends one packet under config type 0x08 that writes a level index plus a feature bitmask and a
 * limiter level, then checks the reply. The constructor packs three data bytes. genRacePackets
 * places the index before them to build a seven-byte payload, queues the packet and keeps it under
 * TAG. The response handler marks that packet and reports the index and bytes to the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetSpecificModeTable extends HaStage {
    final short CONFIG_TYPE = 0x08;

    private byte mType = 0x01;
    private byte mIndex;
    private byte[] mData;

    public HaStageSetSpecificModeTable(LorvevelHaMgr mgr, int level, boolean anc, boolean beamform, boolean dga, boolean nr, boolean swat, int limiterLevel, boolean kneeLpf) {
        super(mgr);
        TAG = "HaStageSetSpecificModeTable";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        // The level index travels as its own byte ahead of mData, not inside it.
        mIndex = (byte)level;

        mData = new byte[3];
        mData[0] = 0x00;

        // Feature flags take bits 0–5 in the order anc, beamform, dga, nr, swat, kneeLpf. For
        // example, anc and nr together give 0x09, and bits 6–7 stay clear.
        mData[0] = (byte)(anc ? 0x01 : 0x00);
        mData[0] |= (byte)(beamform ? 0x02 : 0x00);
        mData[0] |= (byte)(dga ? 0x04 : 0x00);
        mData[0] |= (byte)(nr ? 0x08 : 0x00);
        mData[0] |= (byte)(swat ? 0x10 : 0x00);
        mData[0] |= (byte)(kneeLpf ? 0x20 : 0x00);

        // The limiter level keeps its low eight bits, and byte 2 is always sent as zero.
        mData[1] = (byte)(limiterLevel & 0xFF);
        mData[2] = 0x00;
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type
        //1 byte level index
        //3 bytes data
        byte[] data = new byte[] {
                mType,
                cmd[0],
                cmd[1],
                mIndex,
                mData[0],
                mData[1],
                mData[2]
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
        // On success, the listener gets the index and flag bytes this stage built.
        gLorvevelHaListenerMgr.notifyHaSpecificModeTable(side, mIndex, mData);
    }
}
