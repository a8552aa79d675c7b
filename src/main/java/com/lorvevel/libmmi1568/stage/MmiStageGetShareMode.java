/*
 * Queries the share mode with race ID 2305 and module ID 0x000C. genRacePackets queues the request
 * and stores it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted reads a reply laid out
 * differently from the 11395 stages, with the module ID at payload[6..7], the status at payload[8]
 * and the mode at payload[9].
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetShareMode extends MmiStage{
    final short MODULE_ID = 0x000C;

    public MmiStageGetShareMode(LorvevelMmiMgr1568 mgr) {
        super(mgr);
        TAG = "MmiStageGetShareMode";
        mRaceId = 2305;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payloadAry = Converter.shortToBytes(MODULE_ID);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payloadAry);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put (TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        short moduleId;
        // A reply with another race ID or module ID is ignored: no packet status or result field
        // changes.
        if (raceId == mRaceId) {
            moduleId = Converter.bytesToShort(payload[7], payload[6]);
            gLogger.d(TAG, "module id = " + moduleId);
            if (moduleId == MODULE_ID ) {
                RacePacket packet = mCmdPacketMap.get(TAG);
                // The status byte inside the payload, not the status argument, decides the result;
                // a nonzero value marks the packet Error and returns before any notification.
                if (payload[8] != 0) {
                    gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[8]));
                    packet.setPacketStatusEnum(PacketStatusEnum.Error);
                    mStatusCode = -1;
                    return;
                }
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                byte shareMode = payload[9];

                gLorvevelMmiListenerMgr.notifyShareModeState(shareMode);
            }
        }
    }
}
