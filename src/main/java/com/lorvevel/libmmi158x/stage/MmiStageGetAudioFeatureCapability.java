/*
 * Asks the device for its audio feature capability and passes the raw answer on. The command with
 * id 0x0E30 carries a fixed six-byte parameter block. The reply is matched on that id and a
 * minimum length, and everything after the eight-byte prefix goes to the listeners.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAudioFeatureCapability extends MmiStage {
    public MmiStageGetAudioFeatureCapability(LorvevelMmiMgr158x mgr) {
        super(mgr);
        mRaceId = 0x0E30;
        TAG = "MmiStageGetAudioFeatureCapability";
    }

    @Override
    public final void genRacePackets() {

        byte[] parameters = {0x00, 0x01, 0x00, 0x00, 0x00, 0x00};

        RacePacket rp = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, parameters);

        mCmdPacketQueue.offer(rp);
        mCmdPacketMap.put(TAG, rp);

    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {

        gLogger.d(TAG,"resp packet: " + Converter.byte2HexStr(payload));

        RacePacket rrp = mCmdPacketMap.get(TAG);
        // 0x0E is 14, so at least six data bytes follow the prefix. A shorter reply or a different
        // id marks the packet NotSend with status -1.
        if (raceId == mRaceId && payload.length>=0x0E) {

            rrp.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;     // success

            // The copy length is the payload length minus 8; for example, a 20-byte reply gives a
            // 12-byte array.
            byte enquired_raw[] = new byte[payload.length - 8];
            System.arraycopy(payload, 8, enquired_raw, 0, payload.length - 8);
            gLorvevelMmiListenerMgr.notifyAudioFeatureCapability(enquired_raw);

        } else {

            mIsRespSuccess = false;
            mStatusCode = -1;
            rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
