/*
 * Fetches the partner's firmware info through a relay and stores it in the manager. genRacePackets
 * sends a count-prefixed recipient list, and placeCmd wraps and queues it under TAG. The reply
 * parser copies a length-prefixed block out of the payload.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FotaStage_00_GetFwInfoRelay extends FotaStage {

    private byte[] mRecipients;

    public FotaStage_00_GetFwInfoRelay(Lorvevel1562FotaMgr fotaMgr, byte[] recipients) {
        super(fotaMgr);
        TAG = "00_GetFwInfoRelay";
        mRecipients = recipients;

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1C09;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Only the low 8 bits of the count are written, so the payload is one count byte followed
        // by the recipients.
        baos.write(mRecipients.length);
        try {
            baos.write(mRecipients); // relay
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] payload = baos.toByteArray();
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId);
        packet.setPayload(payload);
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        RacePacket wrappedPacket = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(wrappedPacket);
        mCmdPacketMap.put(TAG, wrappedPacket);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // Index 9 holds the length byte, so at least ten bytes are needed before it can be read.
        if (payload.length > 9) {
            int eventId = payload[7];
            int fwInfoLength = payload[9] & 0xff;
            // The copy starts at index 10, so a 20-byte payload allows up to 10 bytes. A larger
            // length is logged, and nothing is stored.
            if (fwInfoLength <= payload.length - 10) {
                byte[] fwInfo = new byte[fwInfoLength];
                System.arraycopy(payload, 10, fwInfo, 0, fwInfoLength);
                passToMgr(fwInfo);
            } else {
                gLogger.d(TAG, "fw info length " + fwInfoLength + " exceeds payload length " + payload.length);
            }
        }
        // The stage result follows the reply status whether or not fw info was stored.
        return updatePacketStatus(status);
    }

    protected final void passToMgr(byte[] fwInfo) {
        mOtaMgr.setPartnerFwInfo(fwInfo);
    }

}
