/*
 * Sends one command that sets or clears the lock flag for each partition entry found by the
 * partition query. gRespQueryPartitionInfos must therefore be filled before genRacePackets runs.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

import java.io.ByteArrayOutputStream;

/**
 * Lock or unlock of every entry in gRespQueryPartitionInfos on the agent.
 */
public class FotaStage_01_Lock_Unlock extends FotaStage {
    /**
     * 0x01 locks and 0x00 unlocks; the value is fixed at construction.
     */
    private byte mLockUnlock;

    public FotaStage_01_Lock_Unlock(Lorvevel1562FotaMgr otaMgr, boolean isLock) {
        super(otaMgr);
        TAG = "01_Lock_Unlock";
        mLockUnlock = (byte) (isLock ? 0x01 : 0x00);
        mRaceId = 0x0430;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Three bytes follow the count for each entry: recipient, storage type and lock flag. Two
        // entries give a 7-byte payload.
        baos.write(gRespQueryPartitionInfos.length);
        for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {
            baos.write(gRespQueryPartitionInfos[i].Recipient);
            baos.write(gRespQueryPartitionInfos[i].StorageType);
            baos.write(mLockUnlock);
        }
        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, baos.toByteArray()));
    }
}
