/*
 * Builds one RACE 0x1C0A command whose payload is the number of partition entries followed by each
 * entry's Recipient in array order, then queues it. The reply is expected as an indication. It
 * reads the inherited gRespQueryPartitionInfos, which must be populated before genRacePackets
 * runs.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_01_StartTranscation extends FotaStage {

    public FotaStage_01_StartTranscation(Lorvevel1562FotaMgr ota) {
        super(ota);
        TAG = "01_StartTranscation";

        mRaceId = 0x1C0A;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(gRespQueryPartitionInfos.length);

        for (int i=0; i < gRespQueryPartitionInfos.length; i++ ) {
            buffer.write(gRespQueryPartitionInfos[i].Recipient);
        }

        byte[] payload = buffer.toByteArray();
        // The payload is passed to the constructor here, unlike the setPayload call used by the
        // info stage.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 0x1C0A, payload);

        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        //= add race cmd to list
        mCmdPacketQueue.offer(packet);
        // The map is keyed by TAG, so a second call overwrites the entry while the queue holds
        // both.
        mCmdPacketMap.put(TAG, packet);
    }
}
