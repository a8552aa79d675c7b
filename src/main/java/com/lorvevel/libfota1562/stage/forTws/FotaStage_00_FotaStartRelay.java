/*
 * Builds the relayed FOTA-start command: a payload of a recipient count followed by the recipient
 * bytes. The command is wrapped by createWrappedRelayPacket, queued, and recorded under the stage
 * TAG. No response parser is overridden here, so replies are handled by FotaStage.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FotaStage_00_FotaStartRelay extends FotaStage {

    /**
     * Recipient bytes are copied as they are into the payload; they are set once, in the
     * constructor.
     */
    private byte[] mRecipients;

    public FotaStage_00_FotaStartRelay(Lorvevel1562FotaMgr fotaMgr, byte[] recipients) {
        super(fotaMgr);
        TAG = "00_FotaStartRelay";
        mRecipients = recipients;

        // The 0x0D01/INDICATION pair describes the outer relay exchange, while 0x1C08/INDICATION
        // belongs to the inner command built in genRacePackets.
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1C08;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so recipients {0x0A, 0x0B} give the payload {0x02,
        // 0x0A, 0x0B}, and a list longer than 255 would wrap the count.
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
        // The map is keyed by TAG, so a second call replaces the earlier map entry while the queue
        // keeps both packets.
        mCmdPacketMap.put(TAG, wrappedPacket);
    }

}
