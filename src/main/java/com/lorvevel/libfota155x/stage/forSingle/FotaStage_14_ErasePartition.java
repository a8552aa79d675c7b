/*
 * Sends one erase request per partition that is still marked different and not yet erased, then
 * waits until every request is acknowledged. genRacePackets queues the requests keyed by partition
 * address and counts them in gRealEraseCmdCount. parsePayloadAndCheckCompeted matches each
 * successful response to its request through the address echoed in the payload. isCompleted
 * reports done once all of them are Success.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class FotaStage_14_ErasePartition extends FotaStage {

    private int mInitialQueuedSize = 0, mResonseCounter = 0;

    public FotaStage_14_ErasePartition(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "14_ErasePartition";
        mRaceId = 1028;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.ErasePartition;
        mTxSchedulePriority = TxSchedulePriority.Low;

        // Reset when the stage is built and increased once per queued erase request.
        gRealEraseCmdCount = 0;
    }


    @Override
    public final void genRacePackets() {
        for (PARTITION_DATA pd : getSingleDeviceDiffPartitions().values()) {
            // Partitions whose mIsDiff was cleared, for example by a matching digest, get no erase
            // request.
            if (!pd.mIsDiff) continue;
            if (pd.mIsErased) continue;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // ByteArrayOutputStream.write(int) writes only the low byte, so the storage type takes
            // one byte, followed by 4 bytes of sector length and then the address.
            stream.write(mOtaMgr.getFotaStorageType());
            try {
                stream.write(Converter.intToByteArray(4096));   // sector length
                stream.write(pd.mAddr);    // partition addr
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] data = stream.toByteArray();
            RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
            packet.setPayload(data);
            mCmdPacketQueue.offer(packet);
            // The key is the hex address alone, matching the address the response carries at bytes
            // 12 to 15.
            mCmdPacketMap.put(Converter.byte2HexStr(pd.mAddr), packet);
            gRealEraseCmdCount++;
        }

        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // A failed response returns before counting, so its packet never becomes Success and
        // isCompleted stays false; the progress count therefore includes successes only.
        if (status != 0) return;

        mResonseCounter++;
        gLorvevelFotaListenerMgr.notifyAppListenerStatus(String.format(Locale.US, "Erasing: %d / %d", mResonseCounter, mInitialQueuedSize));

        byte storage = payload[7];
        // Response layout: storage at 7, 4-byte sector length at 8, 4-byte partition address at
        // 12.
        byte[] sectorLen = Arrays.copyOfRange(payload, 8, 12);
        byte[] partitionAddr = Arrays.copyOfRange(payload, 12, 16);

        String _mapKey = Converter.byte2HexStr(partitionAddr);

        RacePacket _packet = mCmdPacketMap.get(_mapKey);

        if (_packet != null) {
            if (status == 0)
                _packet.setPacketStatusEnum(PacketStatusEnum.Success);
            else
                _packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }


    @Override
    public final boolean isCompleted() {
        // If no erase was queued, the loop has nothing to check and the stage completes at once.
        for (RacePacket packet : mCmdPacketMap.values()) {
            PacketStatusEnum status = packet.getPacketStatusEnum();
            if (status != PacketStatusEnum.Success) {
                gLogger.d(TAG, "addr is not resp yet: " + Converter.byte2HexStr(packet.getAddr()));
                return false;
            }
        }
        return true;
    }


}
