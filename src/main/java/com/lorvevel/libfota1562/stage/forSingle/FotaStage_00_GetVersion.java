/*
 * Sends a version query for the given recipients and parses the indication. Byte 7 holds the event
 * id, byte 9 the version length, and the version bytes start at byte 10. Those bytes become the
 * manager's agent version. The device status is passed on to updatePacketStatus whether or not a
 * version was stored.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

/**
 * Fetches the agent version, and stores it only for event id 0x01 when the stated length fits the
 * payload.
 */
public class FotaStage_00_GetVersion extends FotaStage {

    private byte[] mRecipients;

    public FotaStage_00_GetVersion(Lorvevel1562FotaMgr fotaMgr, byte[] recipients) {
        super(fotaMgr);
        TAG = "00_GetVersion";
        mRecipients = recipients;

        mRaceId = 0x1C07;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(mRecipients.length);
        baos.write(mRecipients, 0, mRecipients.length);
        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, baos.toByteArray()));
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // The length guard of more than 9 bytes also makes index 9 safe to read below. Shorter
        // payloads give -1 and skip the parse.
        int eventId = payload.length > 9 ? payload[7] : -1;
        if (eventId == 0x01) {
            int versionLength = payload[9] & 0xff;
            // The copy needs enough bytes after offset 10. With a 15-byte payload, 5 bytes follow,
            // so a length of 5 is copied and a length of 6 is ignored.
            if (versionLength <= payload.length - 10) {
                byte[] version = new byte[versionLength];
                System.arraycopy(payload, 10, version, 0, versionLength);
                mOtaMgr.setAgentVersion(version);
            }
        }
        return updatePacketStatus(status);
    }
}
