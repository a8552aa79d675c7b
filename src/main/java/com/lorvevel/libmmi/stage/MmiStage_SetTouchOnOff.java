/*
 * Asks the device to switch touch control on or off with a one-byte command and reports the
 * result. genRacePackets queues one packet and keeps it under TAG so the response handler can find
 * it, set its status, and pass the touch state to the listener manager.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStage_SetTouchOnOff extends MmiStage {
    byte mOnOff;

    public MmiStage_SetTouchOnOff(LorvevelMmiMgr mMgr, boolean isTouchEnabled){
        super(mMgr);
        TAG = "MmiStage_SetTouchOnOff";
        // True becomes byte 1 and false becomes byte 0. The same byte is echoed to listeners on
        // success.
        mOnOff = isTouchEnabled ? (byte) 0x01 : (byte) 0x00;
        mRaceId = 14;
        mRaceRespType = RaceType.RESPONSE;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets(){
        byte[] mp = {mOnOff};
        RacePacket mCmdPack = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, mp);
        mCmdPacketQueue.offer(mCmdPack);
        mCmdPacketMap.put(TAG, mCmdPack);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceID, byte[] aPayload, byte aStatus, int raceType){
        gLogger.d(TAG, "MmiStage_SetTouchOnOff resp packet: "+Converter.byte2HexStr(aPayload));
        // Responses for other command IDs are ignored, which leaves the packet status unchanged.
        if( aRaceID != mRaceId){
            return;
        }

        RacePacket p = mCmdPacketMap.get(TAG);
        if(aStatus == 0) {
            gLorvevelMmiListenerMgr.notifyTouchOnOff(mOnOff);
            p.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            // Any nonzero status reports 0xff instead of the requested byte, a value that differs
            // from both 0 and 1.
            gLorvevelMmiListenerMgr.notifyTouchOnOff((byte)0xff);
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
