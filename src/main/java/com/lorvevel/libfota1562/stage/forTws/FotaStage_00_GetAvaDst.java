/*
 * Asks the device for its available relay destinations and stores the first entry of type 0x05 as
 * the AWS peer in the manager. If no such entry is found, the stage fails with PARTNER_NOT_FOUND.
 * Unlike the relay stages, the RaceCmdGetAvaDst packet is queued directly, with a 3000 ms response
 * timeout.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdGetAvaDst;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.util.ArrayList;
import java.util.List;

public class FotaStage_00_GetAvaDst extends FotaStage {

    public FotaStage_00_GetAvaDst(Lorvevel1562FotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "00_GetAvaDst";

        mRaceId = 0x0D00;
        mRspTimeoutMS = 3000;
    }

    @Override
    public final void genRacePackets() {
        RaceCmdGetAvaDst packet = new RaceCmdGetAvaDst();
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        List<Dst> dstList = new ArrayList<Dst>();
        // Entries are (type, id) byte pairs starting at index 6. The bound length - 1 keeps i + 1
        // in range, so an 11-byte payload yields pairs at 6 and 8 and ignores byte 10.
        for (int i = 6; i < payload.length - 1; i += 2) {
            Dst dst = new Dst();
            dst.Type = payload[i];
            dst.Id = payload[i + 1];
            dstList.add(dst);
        }
        Dst peerDst = null;
        // Only the first matching entry is used; later 0x05 entries are ignored.
        for (Dst dst : dstList) {
            if (dst.Type == 0x05) { // aws
                peerDst = dst;
                break;
            }
        }
        RacePacket packet = mCmdPacketMap.get(TAG);
        if (peerDst == null) {
            mErrorCode = FotaErrorEnum.PARTNER_NOT_FOUND;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        } else {
            mOtaMgr.setAwsPeerDst(peerDst);
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mStatusCode = 0;
        }
        return packet.getPacketStatusEnum();
    }
}
