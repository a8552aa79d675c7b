/*
 * Sends one packet that selects a mode index under config type 0x07, then checks the reply. The
 * index is kept as a byte and sent after mType and the two config-type bytes. The queued packet is
 * also stored under TAG, so the response handler can mark that same packet Success or NotSend.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetModeIndex extends HaStage {
    final short CONFIG_TYPE = 0x07;

    private byte mType = 0x01;
    private byte mIndex;

    public HaStageSetModeIndex(LorvevelHaMgr mgr, int index) {
        super(mgr);
        TAG = "HaStageSetModeIndex";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        // Narrowed to one byte, so index 256 would be sent as 0.
        mIndex = (byte)index;
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 7
        //1 byte  data
        byte[] data = new byte[] {
                mType,
                cmd[0],
                cmd[1],
                mIndex,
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

        // If any condition fails, including a reply shorter than nine bytes, mStatusCode becomes
        // -1 and the listener is not called.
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
        // Reports the reply's side byte together with the index that was requested.
        gLorvevelHaListenerMgr.notifyHaModeIndex(side, mIndex);
    }
}
