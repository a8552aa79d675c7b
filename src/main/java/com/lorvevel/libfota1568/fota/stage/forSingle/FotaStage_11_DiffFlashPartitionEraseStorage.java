/*
 * Queues one erase command for each partition chunk that differs from the image and is not yet
 * erased, then counts the matching INDICATION answers. genRacePackets fills the send queue and
 * also a map keyed by the chunk address as hex. parsePayloadAndCheckCompeted uses that map to find
 * the command named by the address echoed in bytes 12 to 15 of the answer. mCompletedCmdCount
 * measured against gRealEraseCmdCount gives the progress.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.Locale;

/**
 * Erases the single device's 4 KB chunks that differ from the image and are not erased yet: one
 * command a chunk (storage type, size, address); the answer echoes the address at 12.
 */
public class FotaStage_11_DiffFlashPartitionEraseStorage extends FotaStage {

    public FotaStage_11_DiffFlashPartitionEraseStorage(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);
        mRaceId = 1028;
        mRaceRespType = RaceType.INDICATION;
        // Reset here; genRacePackets sets it to the number of erase commands it queued.
        gRealEraseCmdCount = 0;
        TAG = "11_Erase";
    }

    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = Erase Flash");
        for (PARTITION_DATA p : getSingleDeviceDiffPartitions().values()) {
            // Chunks that match the image or are already erased need no command, so if every chunk
            // is erased nothing is queued.
            if (!p.mIsDiff || p.mIsErased) {
                continue;
            }
            // Payload layout: byte 0 is the storage type, bytes 1 to 4 the size, bytes 5 to 8 the
            // chunk address, 9 bytes in all.
            byte[] payload = new byte[9];
            payload[0] = mOtaMgr.getFotaStorageType();
            System.arraycopy(BYTES_4K, 0, payload, 1, 4);
            System.arraycopy(p.mAddr, 0, payload, 5, 4);
            RacePacket cmd = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
            cmd.setAddr(p.mAddr);
            mCmdPacketQueue.offer(cmd);
            // Keyed by the address as hex so the echoed address in an answer leads back to this
            // command; two chunks with the same address would share one entry.
            mCmdPacketMap.put(Converter.byte2HexStr(p.mAddr), cmd);
        }
        mCompletedCmdCount = 0;
        // Read from the queue right after filling it, so it counts this pass's erase commands.
        gRealEraseCmdCount = mCmdPacketQueue.size();
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // The address sits at bytes 12 to 15, so a shorter payload, a non-zero status or any type
        // other than INDICATION is rejected.
        if (raceType != RaceType.INDICATION || status != 0 || payload == null || payload.length < 16) {
            return false;
        }
        RacePacket respPacket = mCmdPacketMap.get(Converter.byte2HexStr(Arrays.copyOfRange(payload, 12, 16)));
        if (respPacket != null) {
            // A second answer for the same address counts as a duplicate and returns false without
            // counting again.
            if (respPacket.isRespStatusSuccess()) {
                return false;
            }
            respPacket.setIsRespStatusSuccess();
            mCompletedCmdCount++;
            gLogger.d(TAG, "state = " + String.format(Locale.US, "EraseFlash: %d / %d", mCompletedCmdCount, gRealEraseCmdCount));
        }
        // An answer whose address has no entry in the map still returns true but adds nothing to
        // the count.
        return true;
    }
}
