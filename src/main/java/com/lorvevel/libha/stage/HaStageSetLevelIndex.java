/*
 * Sends one packet that sets a per-side level index under config type 0x02, then checks the reply.
 * The constructor stores both indexes. genRacePackets places them after mType and the config type,
 * queues the packet and keeps it in mCmdPacketMap under TAG. The response handler fetches that
 * packet and marks it Success or NotSend.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetLevelIndex extends HaStage {
    final short CONFIG_TYPE = 0x02;

    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetLevelIndex(LorvevelHaMgr mgr, int l_levelIdx, int r_levelIdx) {
        super(mgr);
        TAG = "HaStageSetLevelIndex";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        mData = new byte[2];
        // The casts keep only the low eight bits, so an index of 300 is sent as 44.
        mData[0] = (byte)l_levelIdx;
        mData[1] = (byte)r_levelIdx;
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 2
        //2 bytes data 00 00
        byte[] data = new byte[] {
                mType,
                cmd[0],
                cmd[1],
                mData[0],
                mData[1],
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

        // A reply is accepted only when all of these hold: its race ID matches, it has at least
        // nine bytes, byte 7 equals mType and byte 8 equals the config type. Otherwise the status
        // code becomes -1 and the packet is marked NotSend.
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
        gLorvevelHaListenerMgr.notifyHaLevelIndex(side, mData);
    }
}
