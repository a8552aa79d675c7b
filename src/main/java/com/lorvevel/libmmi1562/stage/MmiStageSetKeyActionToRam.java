/*
 * Writes the pending gesture settings to the device's RAM through one 0x0A0A command, without
 * relay wrapping. genRacePackets turns KeyActionInfo's pending settings into bytes via
 * KeyActionUtility and stores the packet in the queue and under TAG in the map.
 * parsePayloadAndCheckCompeted retrieves that entry when the response arrives and records the
 * result.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.Utility.KeyActionUtility;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetKeyActionToRam extends MmiStage {
    protected byte[] mNvkeyValue;


    /**
     * Instantiates a new stage that sets the key actions to RAM.
     *
     * @param mgr the mgr
     */
    public MmiStageSetKeyActionToRam(LorvevelMmiMgr mgr) {
        super(mgr);
        TAG = "MmiStageSetKeyActionToRam";
        mRaceId = 0x0A0A;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()   {
        // The relay flag and side are handed to KeyActionUtility before genKeyStruct builds the
        // bytes.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        mNvkeyValue = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());
        // The literal 0x0A0A equals the mRaceId set in the constructor.
        final RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, 0x0A0A, mNvkeyValue);

        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId,  byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyActionToRam " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));
        switch (raceId) {
            case 0x0A0A : {
                RacePacket racePacket = mCmdPacketMap.get(TAG);
                // The reload notification goes out before the status check, so the listener sees
                // failing codes too. Only status 0 sets mIsRespSuccess and mStatusCode, and any
                // race id other than 0x0A0A is ignored.
                gLorvevelMmiListenerMgr.notifyReloadNv((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), statusCode);
                if(statusCode == 0x00) {
                    racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0x00;
                } else {
                   racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
            }
            break;
        }
    }
}
