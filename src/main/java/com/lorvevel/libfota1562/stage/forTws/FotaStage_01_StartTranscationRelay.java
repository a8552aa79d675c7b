/*
 * Builds one relayed command carrying the recipient id of every entry in gRespQueryPartitionInfos,
 * which the partition query must already have filled. The payload goes straight into the packet
 * constructor. placeCmd then wraps the packet for relay, queues it and stores the wrapped packet
 * under TAG.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_01_StartTranscationRelay extends FotaStage {

    public FotaStage_01_StartTranscationRelay(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "01_StartTranscationRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 7178;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Payload is one count byte, then one recipient byte per entry; two entries give 02 r0 r1.
        // Repeated recipients are written as they appear.
        baos.write(gRespQueryPartitionInfos.length);
        for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {
            baos.write(gRespQueryPartitionInfos[i].Recipient);
        }

        byte[] payload = baos.toByteArray();

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 7178, payload);
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {
        RacePacket finalCmd = createWrappedRelayPacket(cmd);
        mCmdPacketQueue.offer(finalCmd);
        mCmdPacketMap.put(TAG, finalCmd);
    }
}
