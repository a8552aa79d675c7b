/*
 * Reads the current mode index from the device with a three-byte request made of mType and
 * CONFIG_TYPE. The request is queued and filed under TAG. When the response comes back, the packet
 * is looked up by TAG. A matching reply is one that has this race id, at least 11 bytes, and the
 * echo bytes mType and 0x07. It is reported to the listener as payload[6] and the single byte
 * payload[10].
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetModeIndex extends HaStage{

    final short CONFIG_TYPE = (short) 0x0007;
    private byte mType = 2;

    public HaStageGetModeIndex(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetModeIndex";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);
        byte[] data = new byte[]{
                mType,type[0],type[1]
        };
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);
        mCmdPacketQueue.offer(packet);
        // parsePayloadAndCheckCompeted fetches the packet under this key, so the key has to be the
        // same TAG on both sides.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[]payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " +Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // 11 bytes is the smallest size at which payload[10] can be read. Any failed check sets
        // mIsRespSuccess false and mStatusCode -1.
        if (raceId != mRaceId
                || payload.length < 11
                || payload[7]!=mType
                || payload[8]!=0x07 ) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            // The index byte is forwarded raw; no range is checked here.
            gLorvevelHaListenerMgr.notifyHaModeIndex(payload[6],payload[10]);
        }
    }


}
