/*
 * Sends a single SHA256 query covering the partition from its start address for the length of the
 * file system image. The parser then reads the whole image file from disk and compares its hash
 * with the one returned. A mismatch records ERROR_SHA256 on the stage and replaces the status
 * handed to updatePacketStatus.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.fota.RaceCmdGetStoragePartitionSHA256;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.SHA256;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Checks the written file system: the SHA256 the agent reports for the partition, over the
 * length of the file system image, must equal the image's.
 */
public class FotaStage_15_ComparePartitionFS extends FotaStage {
    private File mFileSystemBinFile;

    public FotaStage_15_ComparePartitionFS(Lorvevel1562FotaMgr otaMgr, File fileSystemBinFile) {
        super(otaMgr);
        TAG = "15_ComparePartitionFS";
        mRaceId = 0x0431;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.ComparePartition;
        mFileSystemBinFile = fileSystemBinFile;
    }

    @Override
    public final void genRacePackets() {
        // The file length is cast to int here, and the same cast sizes the buffer in the parser,
        // so the query and the local hash cover the same bytes.
        byte[] len = Converter.intToByteArray((int) mFileSystemBinFile.length());
        placeCmd(new RaceCmdGetStoragePartitionSHA256(gRespQueryPartitionInfos[0].Recipient,
                gRespQueryPartitionInfos[0].StorageType, gRespQueryPartitionInfos[0].Address, len));
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // A non-zero device status or a short answer skips the comparison and goes straight to
        // updatePacketStatus.
        if (status == 0 && payload.length >= 49) {
            byte[] sha256 = Arrays.copyOfRange(payload, 17, 49);
            byte[] data = new byte[(int) mFileSystemBinFile.length()];
            try (InputStream is = new FileInputStream(mFileSystemBinFile)) {
                int read = 0;
                int n;
                // read may return fewer bytes than asked, so the loop repeats until the buffer is
                // full or the stream ends.
                while (read < data.length && (n = is.read(data, read, data.length - read)) > 0) {
                    read += n;
                }
            } catch (Exception e) {
                // A read failure is only logged. The unread part of data stays zero, and the hash
                // check below decides the outcome.
                gLogger.e(e);
            }
            if (!Arrays.equals(SHA256.calculate(data), sha256)) {
                gLogger.d(TAG, "file system sha256 not matched");
                mIsErrorOccurred = true;
                mErrorCode = FotaErrorEnum.ERROR_SHA256;
                // Replacing status makes updatePacketStatus see the ordinal of ERROR_SHA256
                // instead of the device's own status.
                status = (byte) FotaErrorEnum.ERROR_SHA256.ordinal();
            }
        }
        return updatePacketStatus(status);
    }
}
