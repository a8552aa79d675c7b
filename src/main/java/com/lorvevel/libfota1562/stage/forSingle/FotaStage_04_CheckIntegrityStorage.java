/*
 * Builds one RACE 0x1C01 command and queues it, with the reply expected as an indication. The
 * payload is a count byte followed by a Recipient and StorageType pair per partition entry. For
 * example, two entries give count 2, then R0, S0, R1, S1. It reads the inherited
 * gRespQueryPartitionInfos, which must be filled before genRacePackets runs.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_04_CheckIntegrityStorage extends FotaStage {

    public FotaStage_04_CheckIntegrityStorage(Lorvevel1562FotaMgr ota) {
        super(ota);
        TAG = "04_CheckIntegrityStorage";

        mRaceId = 0x1C01;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(gRespQueryPartitionInfos.length);

        for (int i=0; i < gRespQueryPartitionInfos.length; i++ ) {
            buffer.write(gRespQueryPartitionInfos[i].Recipient);
            // Each StorageType must follow its own Recipient; writing all recipients first would
            // break the pairing.
            buffer.write(gRespQueryPartitionInfos[i].StorageType);
        }

        byte[] payload = buffer.toByteArray();
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 0x1C01, payload);

        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        //= add race cmd to list
        mCmdPacketQueue.offer(packet);
        // Because the map is keyed by TAG, only the latest packet stays mapped while the queue
        // keeps every one offered.
        mCmdPacketMap.put(TAG, packet);
    }
}
