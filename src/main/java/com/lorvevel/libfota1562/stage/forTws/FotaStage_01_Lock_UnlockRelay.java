/*
 * Builds one relayed command that sets or clears a lock flag on every partition in
 * gRespQueryPartitionInfos, so the partition query must have filled that array first.
 * genRacePackets builds the payload and placeCmd wraps it for relay and queues the wrapped packet.
 * No reply parsing is overridden in this class.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FotaStage_01_Lock_UnlockRelay extends FotaStage {
    /**
     * 1 for lock, 0 for unlock; copied into the third byte of every partition entry.
     */
    private byte mLockUnlock;

    public FotaStage_01_Lock_UnlockRelay(Lorvevel1562FotaMgr otaMgr, boolean isLock) {
        super(otaMgr);
        TAG = "01_Lock_UnlockRelay";
        mLockUnlock = (byte) (isLock ? 0x01 : 0x00);
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 1072;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    private RacePacket createRacePacket() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Layout is a count byte, then three bytes per partition: recipient, storage type, lock
        // flag. Example with two partitions and isLock true: 02 r0 s0 01 r1 s1 01.
        baos.write(gRespQueryPartitionInfos.length);
        for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {
            byte[] recStoLock = new byte[3];
            recStoLock[0] = gRespQueryPartitionInfos[i].Recipient;
            recStoLock[1] = gRespQueryPartitionInfos[i].StorageType;
            recStoLock[2] = mLockUnlock;
            baos.write(recStoLock);
        }

        byte[] payloadBytes = baos.toByteArray();

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 1072);
        packet.setPayload(payloadBytes);
        return packet;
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
        // The queue gets the wrapped packet, while the map stores the inner packet under TAG.
        mCmdPacketMap.put(TAG, cmd);
    }
}
