/*
 * Sends one query made of a count byte followed by each QueryPartitionInfo's raw form. It parses
 * the answer into gRespQueryPartitionInfos, which the lock, commit and erase stages read to build
 * their payloads, so this stage must complete before them. From the parsed entries it sets the
 * manager's FOTA storage type, partition length and start address, and the file-system update
 * flag. It reports a size error when the FS image is larger than the FS partition.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forTws.QueryPartitionInfo;
import com.lorvevel.libfota1562.stage.forTws.RespQueryPartitionInfo;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

/**
 * Queries the agent's partition info, hands the FOTA partition to the manager, checks that the FS
 * image fits the FS partition, and decides whether the file system needs an update.
 */
public class FotaStage_00_QueryPartitionInfo extends FotaStage {

    /**
     * Queries to send, in order. The two-bank check below treats answer index 0 as the FOTA entry
     * and index 1 as the FS entry.
     */
    private QueryPartitionInfo[] mQueryPartitionInfos;

    public FotaStage_00_QueryPartitionInfo(Lorvevel1562FotaMgr fotaMgr, QueryPartitionInfo[] queryPartitionInfos) {
        super(fotaMgr);
        TAG = "00_QueryPartitionInfo";

        mRaceId = 0x1C00;
        mRaceRespType = RaceType.INDICATION;
        mQueryPartitionInfos = queryPartitionInfos;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(mQueryPartitionInfos.length);
        for (QueryPartitionInfo info : mQueryPartitionInfos) {
            byte[] raw = info.toRaw();
            baos.write(raw, 0, raw.length);
        }
        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, baos.toByteArray()));
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        gRespQueryPartitionInfos = RespQueryPartitionInfo.extractRespPartitionInfo(payload);
        // The update flag is touched only when exactly two entries come back. With any other count
        // it keeps whatever value the manager already had.
        if (gRespQueryPartitionInfos.length == 2) { // 2 banks
            RespQueryPartitionInfo fotaInfo = gRespQueryPartitionInfos[0];
            RespQueryPartitionInfo fsInfo = gRespQueryPartitionInfos[1];
            // The flag is true only when both entries carry recipient 0xff and the same start
            // address. For example, both at 0x00200000 gives true, while different addresses give
            // false.
            mOtaMgr.setNeedToUpdateFileSystem((fotaInfo.Recipient & 0xff) == 0xff
                    && (fsInfo.Recipient & 0xff) == 0xff
                    && Converter.bytesToInt32(fotaInfo.Address) == Converter.bytesToInt32(fsInfo.Address));
        }
        for (RespQueryPartitionInfo info : gRespQueryPartitionInfos) {
            if (info.PartitionID == 0x00) { // partition id: fota
                mOtaMgr.setFotaStorageType(info.StorageType);
                mOtaMgr.setFotaPartitionLength(Converter.bytesToInt32(info.Length));
                mOtaMgr.setFotaPartitionStartAddress(Converter.bytesToInt32(info.Address));
            } else if (info.PartitionID == 0x01) { // partition id: fs
                int fsLen = Converter.bytesToInt32(info.Length);
                // The comparison is strictly greater, so an image of exactly fsLen bytes fits. The
                // loop keeps going after a failure, so FOTA values later in the array are still
                // stored.
                if (mOtaMgr.mFotaFileSystemInputStreamSize > fsLen) {
                    gLogger.d(TAG, "mFotaFileSystemInputStreamSize size " + mOtaMgr.mFotaFileSystemInputStreamSize + " > " + fsLen);
                    // mIsErrorOccurred is left untouched here. The failure travels only through
                    // the replaced status and mErrorCode.
                    status = (byte) FotaErrorEnum.FILESYSTEM_SIZE_FAIL.ordinal();
                    mErrorCode = FotaErrorEnum.FILESYSTEM_SIZE_FAIL;
                }
            }
        }
        // status is the device's own unless the size check replaced it with the ordinal of
        // FILESYSTEM_SIZE_FAIL.
        return updatePacketStatus(status);
    }
}
