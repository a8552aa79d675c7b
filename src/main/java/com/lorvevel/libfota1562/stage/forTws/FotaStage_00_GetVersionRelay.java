/*
 * Reads the partner's firmware version through a relay and stores it in the manager. The inner
 * command carries a count byte and then the recipient list. The reply parser accepts only event id
 * 0x01 and copies a length-prefixed version starting at index 10.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FotaStage_00_GetVersionRelay extends FotaStage {

    private byte[] mRecipients;

    public FotaStage_00_GetVersionRelay(Lorvevel1562FotaMgr fotaMgr, byte[] recipients) {
        super(fotaMgr);
        TAG = "00_GetVersionRelay";
        mRecipients = recipients;

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1C07;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Only the low 8 bits of the count are written, ahead of the recipient bytes.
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
        // Payloads of ten bytes or fewer get -1, so index 9 is read only when it exists.
        int eventId = payload.length > 9 ? payload[7] : -1;
        if (eventId == 0x01) { // event id = 0x01
            int recipient = payload[8];
            int versionLength = payload[9] & 0xff;
            // A 16-byte payload with a length of 6 copies bytes 10..15. A length that would run
            // past the end is logged, and nothing is stored.
            if (versionLength <= payload.length - 10) {
                byte[] version = new byte[versionLength];
                System.arraycopy(payload, 10, version, 0, versionLength);
                passToMgr(version);
            } else {
                gLogger.d(TAG, "version length " + versionLength + " exceeds payload length " + payload.length);
            }
        }
        // Replies with another event id still complete the stage on their status, with no version
        // stored.
        return updatePacketStatus(status);
    }

    protected final void passToMgr(byte[] version) {
        mOtaMgr.setPartnerVersion(version);
    }

}
