/*
 * Queries the dynamic left/right status of module 0x30 and reports one byte of it. genRacePackets
 * sends id 0x2C83 with the module id and a zero, and lowers the manager's reply timeout.
 * parsePayloadAndCheckCompeted accepts only a reply that echoes that module and has a zero at
 * offset 8, then reads the status from offset 9. Both of its branches put the timeout back to the
 * manager default.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageGetDynamicLRStatus extends MmiStage {

    /**
     * The value fits in a byte, which lets it sit in the byte array parameter and be compared with
     * payload bytes directly.
     */
    final short MODULE_ID = 0x30;
    public MmiStageGetDynamicLRStatus(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageGetDynamicLRStatus";
        mRaceId = 0x2C83;
        mRaceRespType =  RaceType.RESPONSE;
    }

    @Override
    public void genRacePackets() {
        RacePacket rp = new RacePacket(RaceType.CMD_NEED_RESP , mRaceId, new byte[]{MODULE_ID,0});

        mCmdPacketQueue.offer(rp);
        mCmdPacketMap.put(TAG, rp);
        // Shorter response timeout for this request only. Any reply restores the default
        // below.
        mMmiMgr.setRespTimeout( 1000 );
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " + Converter.byte2HexStr(payload));

        RacePacket rrp = mCmdPacketMap.get(TAG);
        // Length 10 is the minimum needed to read offset 9. In the sample bytes below, 30 is the
        // module at offset 7, 00 is offset 8 and 01 is the reported value.
        if (raceId == mRaceId && payload.length >= 10 && payload[7] == MODULE_ID  && payload[8] == 0) {
            if (status == 0) {
                rrp.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;

                //061000 5b 0300 30 00 01
                byte dynamic_l = payload[9];
                gLorvevelMmiListenerMgr.notifyDynamicLRStatus( dynamic_l );

            }else{
                // Only the packet status changes here; the success flag and status code are not
                // written.
                rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
            // Restores the default timeout after any matching reply, whether or not status
            // reported success.
            mMmiMgr.setRespTimeout( LorvevelMmiMgr158x.TIMEOUT_RACE_CMD_NOT_RSP );
        } else {
            rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            mMmiMgr.setRespTimeout( LorvevelMmiMgr158x.TIMEOUT_RACE_CMD_NOT_RSP );
        }
    }
}
