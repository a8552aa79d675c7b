/*
 * Asks the device to play the LE Audio BIS subgroup chosen by an index byte, as the agent-side
 * base for the relay stage. genRacePackets queues a one-byte command keyed by TAG.
 * parsePayloadAndCheckCompeted retrieves that packet by the same TAG and sets the success flag,
 * status code and packet state from the status byte. It notifies listeners with mRole only when
 * status is 0.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStagePlayLeAudioBisSubGroup extends MmiStage {

    protected byte mIndex;
    /**
     * Role passed to the listener: AGENT here, overwritten by the relay subclass so the inherited
     * final handler reports PARTNER.
     */
    protected AgentPartnerEnum mRole;

    public MmiStagePlayLeAudioBisSubGroup(LorvevelMmiMgr158x mgr, byte index) {
        super(mgr);
        mRaceId = 8706;
        mIndex = index;
        TAG = "MmiStageplayLeAudioBisSubGroup";

        mRole = AgentPartnerEnum.AGENT;
    }

    @Override
    public void genRacePackets() {
        ByteArrayOutputStream payloadData = new ByteArrayOutputStream();
        payloadData.write(mIndex);

        byte[] payload = payloadData.toByteArray();

        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int incomingPktId, byte[] payload, byte status, int raceType) {
        // The reply needs at least four bytes, because this length is read before status is
        // checked; it is only logged.
        short length = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + length);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            mIsRespSuccess = true;
            mStatusCode = 0;

            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyPlayLeAudioBisSubGroup(mRole, status);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;

            // A nonzero status marks the packet NotSend and skips the listener notification.
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
