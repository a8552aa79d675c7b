/*
 * Finds the relay destination used to reach the peer. It queues a RaceCmdGetAvaDst request and
 * splits the reply from offset 6 into type/id byte pairs. The first pair whose type is 5 is handed
 * to the OTA manager. Only when such a pair exists is the packet marked successful and
 * mIsRespSuccess set.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdGetAvaDst;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.ArrayList;
import java.util.List;

public class FotaStage_20_GetAvaDst extends FotaStage {

    public FotaStage_20_GetAvaDst(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "20_GetAvaDst";
        mRaceId = 3328;
        mFotaStageIndex = FotaStageEnum.GetAvaDst;
    }

    @Override
    public final void genRacePackets() {
        RaceCmdGetAvaDst packet = new RaceCmdGetAvaDst();
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        List<Dst> dstList = new ArrayList<>();
        // The loop stops before payload.length - 1 so idx + 1 stays in range; for example, an
        // 11-byte payload yields pairs at 6-7 and 8-9, and the trailing byte 10 is ignored.
        for (int idx = 6; idx < payload.length - 1; idx += 2) {
            Dst dst = new Dst();
            dst.Type = payload[idx];
            dst.Id = payload[idx + 1];
            dstList.add(dst);
        }

        // pick the first destination of type 5 as the AWS peer
        Dst uCloudDst = null;
        for (Dst dst : dstList) {
            if (dst.Type == 5) {
                uCloudDst = dst;
                break;
            }
        }

        // With no type-5 entry the method returns without touching the manager, the packet status
        // or mIsRespSuccess.
        if (uCloudDst == null) {
            return;
        }

        mOtaMgr.setAwsPeerDst(uCloudDst);
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
    }
}
