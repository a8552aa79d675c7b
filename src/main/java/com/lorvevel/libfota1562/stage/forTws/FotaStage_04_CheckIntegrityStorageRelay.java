/*
 * Builds one relayed command listing each queried partition's recipient and storage type, taken
 * from gRespQueryPartitionInfos. That array must be filled by the partition query before this
 * runs. placeCmd wraps the inner packet for relay, queues the wrapped packet and stores it under
 * TAG.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_04_CheckIntegrityStorageRelay extends FotaStage {

    public FotaStage_04_CheckIntegrityStorageRelay(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "04_CheckIntegrityStorageRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 7169;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Two bytes per entry follow the count byte; two entries give 02 r0 s0 r1 s1.
        // ByteArrayOutputStream.write(int) throws no checked exception, so no try block is needed.
        baos.write(gRespQueryPartitionInfos.length);
        for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {
            baos.write(gRespQueryPartitionInfos[i].Recipient);
            baos.write(gRespQueryPartitionInfos[i].StorageType);
        }
        byte[] payload = baos.toByteArray();

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 7169, payload);
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {
        RacePacket finalCmd = createWrappedRelayPacket(cmd);
        mCmdPacketQueue.offer(finalCmd);
        mCmdPacketMap.put(TAG, finalCmd);
    }
}
