/*
 * Queries A2DP information on race id 0xCCF with no payload and hands the decoded reply to
 * listeners.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageGetA2dpInfo extends MmiStage {

    public MmiStageGetA2dpInfo(LorvevelMmiMgr mgr) {
        super(mgr);
        // TAG is reassigned here, so the packet is stored and looked up under this name.
        TAG = "MmiStageGetA2dpInfo";
        mRaceId = 0xCCF;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket pkt = new RacePacket(
                RaceType.CMD_NEED_RESP,
                0xCCF);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceRespType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        // The raw payload is logged before this filter, so replies for other ids show up in the
        // log but change nothing.
        if(raceId != 0xCCF) {
            return;
        }

        // Any matching reply counts as success regardless of its status, and the whole payload is
        // given to A2dpInfo to decode.
        mStatusCode = 0;
        mIsRespSuccess = true;

        RacePacket pkt = mCmdPacketMap.get(TAG);
        pkt.setPacketStatusEnum(PacketStatusEnum.Success);

        A2dpInfo a2dpInfo = new A2dpInfo(payload);
        gLorvevelMmiListenerMgr.notifyA2dpInfo(a2dpInfo);
    }
}
