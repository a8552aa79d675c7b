/*
 * Builds one relayed query that asks each given recipient for its FOTA state, and on reply passes
 * the client's state to the manager. genRacePackets builds the inner command and placeCmd wraps it
 * for relay, queues it and stores the wrapped packet under TAG. parsePayloadAndCheckCompeted later
 * looks that same packet up by TAG to mark it Success or Error. The recipient array is stored as
 * passed, not copied.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FotaStage_00_QueryStateRelay extends FotaStage {
    /**
     * Recipient ids for the payload; must be non-null, since createRacePacket reads its length.
     */
    private byte[] mRecipients;

    public FotaStage_00_QueryStateRelay(Lorvevel1562FotaMgr otaMgr, byte[] recipients) {
        super(otaMgr);
        TAG = "00_QueryStateRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 7172;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;

        mRecipients = recipients;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmd;
        try {
            cmd = createRacePacket();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        placeCmd(cmd);
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {
        RacePacket finalCmd = createWrappedRelayPacket(cmd);
        mCmdPacketQueue.offer(finalCmd);
        mCmdPacketMap.put(TAG, finalCmd);
    }

    protected final RacePacket createRacePacket() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Payload is a count byte followed by the recipient bytes; write(int) keeps only the low
        // eight bits of the length. Example: recipients {0x01, 0x02} give 02 01 02.
        baos.write(mRecipients.length);
        baos.write(mRecipients);

        byte[] payload = baos.toByteArray();

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 7172, null);
        packet.setPayload(payload);

        return packet;
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket cmdPacket = mCmdPacketMap.get(TAG);
        // Status 0, -48 and -47 all count as success; any other value marks the packet Error and
        // the reply is not parsed.
        if (status == 0 || status == -48 || status == -47) {
            RespFotaState[] fotaStates = RespFotaState.extractRespFotaStates(payload);
            passInfoToMgr(fotaStates);

            gLogger.d(TAG, "setPacketStatusEnum " + "Success");
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            gLogger.d(TAG, "setPacketStatusEnum " + "Error");
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        return cmdPacket.getPacketStatusEnum();
    }

    protected final void passInfoToMgr(RespFotaState[] fotaStates) {
        // Recipient 0xFF is the client
        for (RespFotaState fotaState : fotaStates) {
            // -1 is the signed form of byte 0xFF. If several entries match, the last one sets the
            // state; if none match, the client state is left unchanged.
            if (fotaState.Recipient == -1) {
                mOtaMgr.setClientFotaState(fotaState.FotaState);
            }
        }
    }
}
