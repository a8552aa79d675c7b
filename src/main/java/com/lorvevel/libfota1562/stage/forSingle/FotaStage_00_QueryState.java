/*
 * Sends one state query made of a count byte and the recipients. On an accepted status it passes
 * the FOTA state of the recipient -1 entry to the manager. Any other status marks the command as
 * an error, and the state is never read.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forTws.RespFotaState;

import java.io.ByteArrayOutputStream;

/**
 * Queries the agent's FOTA state for the recipients given at construction and hands it to the
 * manager, which picks the next action from it.
 */
public class FotaStage_00_QueryState extends FotaStage {
    private byte[] mRecipients;

    public FotaStage_00_QueryState(Lorvevel1562FotaMgr otaMgr, byte[] recipients) {
        super(otaMgr);
        TAG = "00_QueryState";
        mRaceId = 0x1C04;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.QueryState;

        mRecipients = recipients;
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
        // Fetches the packet stored under TAG, which is the single command genRacePackets queued.
        RacePacket cmdPacket = mCmdPacketMap.get(TAG);
        // Status values 0, -48 and -47 are all accepted. Any other value leaves the packet in
        // Error.
        if (status == 0 || status == -48 || status == -47) {
            // Marked before the manager hears the state, since the state may queue further stages.
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            for (RespFotaState fotaState : RespFotaState.extractRespFotaStates(payload)) {
                // Recipient is compared as a signed byte, so -1 matches the 0xff recipient. If
                // several entries carry it, the last one wins; if none do, the manager is not told
                // anything.
                if (fotaState.Recipient == -1) {
                    mOtaMgr.setAgentFotaState(fotaState.FotaState);
                }
            }
        } else {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        return cmdPacket.getPacketStatusEnum();
    }
}
