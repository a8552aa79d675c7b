/*
 * Requests the mix mode setting as a fixed nine-byte block and passes that block to the listener
 * manager. The request is mType followed by the two bytes of CONFIG_TYPE. It is queued and also
 * stored under TAG so the response handler can mark it. The handler accepts only a reply that
 * carries the same race id and echoes mType and 0x12. It then copies out the block and reports it
 * together with payload[6].
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetMixModeSetting extends HaStage{

    final short CONFIG_TYPE = (short) 0x0012;
    private byte mType = 2;

    public HaStageGetMixModeSetting(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetMixModeSetting";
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
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[]payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " +Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // The minimum of 19 is 10 + 9, because the block runs from payload[10] through
        // payload[18]. A shorter reply fails here instead of making System.arraycopy throw.
        if (raceId != mRaceId
                || payload.length < 19
                || payload[7]!=mType
                || payload[8]!=0x12) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            // A rejected reply sets the stored packet to NotSend rather than Success, with
            // mStatusCode -1.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            // A new nine-byte array carries only the setting, so the listener never sees the
            // header bytes.
            byte[] setting = new byte[9];
            System.arraycopy(payload,10,setting,0,9);
            gLorvevelHaListenerMgr.notifyHaMixModeSetting(payload[6],setting);
        }
    }


}
