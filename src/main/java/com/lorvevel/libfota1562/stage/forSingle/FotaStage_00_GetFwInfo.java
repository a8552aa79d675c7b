/*
 * Sends one RACE 0x1C09 command carrying a count byte followed by the recipient bytes, and expects
 * an indication back. From that reply it reads a one-byte length at index 9 and copies that many
 * following bytes as firmware info for the manager. If the reply is too short or the length
 * overruns it, nothing is passed on. The status returned always comes from the reported status
 * code.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FotaStage_00_GetFwInfo extends FotaStage {


    /**
     * Its length is written as a single byte, so only the low 8 bits count; for example, 300
     * recipients would send a count of 44.
     */
    private byte[] mRecipients;

    public FotaStage_00_GetFwInfo(Lorvevel1562FotaMgr ota, byte[] recipients) {
        super(ota);
        TAG = "00_GetFwInfo";

        mRecipients = recipients;
        // The expected reply id matches the command id built in genRacePackets, and it arrives as
        // an indication rather than a plain response.
        mRaceId = 0x1C09;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(mRecipients.length);

        // The catch is there because the inherited OutputStream.write(byte[]) signature declares
        // IOException.
        try {
            buffer.write(mRecipients);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] payload = buffer.toByteArray();
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 0x1C09);
        packet.setPayload(payload);
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        //= add race cmd to list
        mCmdPacketQueue.offer(packet);
        // The map is keyed by TAG, so a repeated call replaces the map entry while the queue keeps
        // both packets.
        mCmdPacketMap.put(TAG, packet);
    }


    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int id, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp status: " + statusCode);

        // the fw info length sits two bytes after the agent info; the fw info follows it
        int offsetAgentInfo = 7;
        // The length byte is read from index 9. For example, a 12-byte payload with payload[9] = 2
        // yields payload[10..11]; with payload[9] = 3, 3 > 12 - 10 and the info is rejected.
        int offsetAgentValueLen = offsetAgentInfo+2;
        if (payload == null || payload.length <= offsetAgentValueLen) {
            gLogger.d(TAG, "fw info missing in response");
            return super.updatePacketStatus(statusCode);
        }
        byte valLen = payload[offsetAgentValueLen];
        // Masking reads the length as 0..255, so 0x80 means 128, not -128.
        int fwInfoLen = valLen & 0xFF;
        if (fwInfoLen > payload.length - (offsetAgentValueLen + 1)) {
            gLogger.d(TAG, "fw info length exceeds response: " + fwInfoLen);
            return super.updatePacketStatus(statusCode);
        }
        byte[] fwInfo = new byte[fwInfoLen];
        System.arraycopy(payload, offsetAgentValueLen+1, fwInfo, 0, fwInfoLen);
        passToMgr(fwInfo);
        return super.updatePacketStatus(statusCode);
    }

    protected final void passToMgr(byte[] fwInfo) {
        mOtaMgr.setAgentFwInfo( fwInfo);
    }
}
