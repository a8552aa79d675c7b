/*
 * Requests the firmware version directly, without a relay, and forwards the decoded version text
 * to the listener manager together with the role given at construction. genRacePackets builds a
 * payload holding a one-entry recipient list and passes it to placeCmd, which queues the packet
 * and stores it under TAG. parsePayloadAndCheckCompeted then marks that stored packet with the
 * outcome.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MmiStageGetFwVersion extends MmiStage {
    private AgentPartnerEnum mRole;
    /**
     * The recipient list is sent as a count byte followed by these bytes, giving the payload 0x01
     * 0xFF.
     */
    private byte[] mRecipients = {(byte) 0xFF};

    {
        TAG = "00_GetFwVersion";
        mRaceId = 0x1C07;
        mRaceRespType = RaceType.INDICATION;
    }

    public MmiStageGetFwVersion(LorvevelMmiMgr mgr, AgentPartnerEnum role) {
        super(mgr);
        this.mRole = role;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(mRecipients.length);
        try {
            output.write(mRecipients);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = output.toByteArray();

        // The packet uses mRaceId itself; unlike the relay stage, placeCmd sends it without
        // wrapping.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        packet.setPayload(data);
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        this.mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int racerespType) {
        gLogger.d(TAG, "resp status: " + status);

        RacePacket trackingPacket = mCmdPacketMap.get(TAG);

        if (status == 0) {
            // A zero status counts as Success even when the payload carries no version data, so
            // the remaining checks only decide whether the listener is notified.
            trackingPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            int payloadIndex = 7;
            // A payload with nothing past index 6 gives a status code of 0, which then skips
            // decoding.
            byte status_code = payload.length > payloadIndex ? payload[payloadIndex++] : 0;
            // A version is read only when byte 7 is 0x01 and bytes 8 and 9 (recipient and length)
            // are present.
            if (status_code == 0x01 && payload.length >= payloadIndex + 2) {
                byte recipient = payload[payloadIndex++];
                int length = payload[payloadIndex++] & 0xFF;
                // The masked length at byte 9 must fit in what follows; for example, a 15-byte
                // payload allows up to 5 version bytes from index 10.
                if (length <= payload.length - payloadIndex) {
                    byte[] version_data = new byte[length];
                    System.arraycopy(payload, payloadIndex, version_data, 0, length);
                    gLorvevelMmiListenerMgr.notifyFwVersion(mRole, Converter.hexToAsciiString(version_data));
                }
            }
            return;
        }

        // Any nonzero status marks the packet NotSend and does not notify the listener.
        trackingPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);

    }


}
