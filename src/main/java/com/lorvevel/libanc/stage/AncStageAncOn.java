/*
 * Builds the command that switches the feature on with a filter index, settles that command's
 * status from the reply and tells listeners on success. The filter is fixed at construction, taken
 * either from the shared trigger index or from the caller. genRacePackets must run before the
 * parser, which looks the packet up by TAG.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

import java.io.ByteArrayOutputStream;

public class AncStageAncOn extends AncStage {
    private byte mFilter;

    public AncStageAncOn(LorvevelAncMgr mgr) {
        super(mgr);
        TAG = "AncStageAncOn";
        mRaceId = 0x0e06;
        mRaceRespType = RaceType.RESPONSE;
        // The shared index is read once here, so later changes to it do not affect this stage.
        mFilter = (byte) AncUserTriggerUtils.gAncUserTriggerFilterIndex;
    }

    public AncStageAncOn(LorvevelAncMgr mgr, int filterIndex) {
        super(mgr);
        mRaceId = 0x0e06;
        mRaceRespType = RaceType.RESPONSE;
        // The cast keeps only the low 8 bits, so 0x105 becomes 0x05.
        mFilter = (byte) filterIndex;
    }

    @Override
    public final void genRacePackets() {
        byte[] rawData = null;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // 0. module ID -> 2byte
        bo.write(0x00);
        bo.write(0x0a);

        // 1. filter index -> 1byte
        bo.write(mFilter);

        bo.write(0x00);

        bo.write(0x01);

        rawData = bo.toByteArray();

        RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, rawData);

        mCmdPacketQueue.offer(cmdPkt_0);
        mCmdPacketMap.put(TAG, cmdPkt_0);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);

        // A reply for another module still ends the wait: the packet is marked NotSend while the
        // stage records success with code 0.
        if(respPayload[7] != 0x0a) {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = true;
            mStatusCode = 0;
            return;
        }
        gLogger.d(TAG, "resp status: " + status_code);
        // Listeners hear only of a zero status; a nonzero status just marks the packet NotSend.
        if (status_code == 0x00) {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            gLorvevelAncListenerMgr.notifyAncTurnOn(status_code);
        } else {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
