/*
 * Queries partition information on both earbuds through a relay and checks that the file-system
 * image fits. createRacePacket writes a count byte and each QueryPartitionInfo's raw form, and
 * placeCmd wraps and queues it under TAG. The parser fills the shared gRespQueryPartitionInfos
 * array and sets the manager's file-system update flag. It then compares each file-system
 * partition length with mFotaFileSystemInputStreamSize.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FotaStage_00_QueryPartitionInfoRelay extends FotaStage {

    private QueryPartitionInfo[] mQueryPartitionInfos;
    /**
     * This is the constructor's manager, read for mFotaFileSystemInputStreamSize when the reply is
     * checked.
     */
    private Lorvevel1562FotaMgr mMgr;

    public FotaStage_00_QueryPartitionInfoRelay(Lorvevel1562FotaMgr fotaMgr, QueryPartitionInfo[] queryPartitionInfos) {
        super(fotaMgr);
        TAG = "00_QueryPartitionInfoRelay";

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1C00;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
        mQueryPartitionInfos = queryPartitionInfos;
        mMgr = fotaMgr;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = null;
        try {
            // An IOException is printed, and the stage returns without queueing anything.
            packet = createRacePacket();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        RacePacket wrappedPacket = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(wrappedPacket);
        mCmdPacketMap.put(TAG, wrappedPacket);
    }

    protected final RacePacket createRacePacket() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The count goes out as one byte, low 8 bits only, ahead of the concatenated entries.
        baos.write(mQueryPartitionInfos.length);
        for (int i = 0; i < mQueryPartitionInfos.length; i++) {
            baos.write(mQueryPartitionInfos[i].toRaw());
        }
        byte[] payload = baos.toByteArray();
        return new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // This call fills gRespQueryPartitionInfos, which the loop below reads.
        extractPartitionInfoFromPacket(payload);
        // check partition id
        for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {
            if (gRespQueryPartitionInfos[i].PartitionID == 0x01) { // partition id: fs
                int fsLen = Converter.bytesToInt32(gRespQueryPartitionInfos[i].Length);
                // A 0x20000-byte image against a 0x10000-byte partition fails, while equal sizes
                // pass. Every fs entry is checked, so any one that is too small sets the error.
                if (mMgr.mFotaFileSystemInputStreamSize > fsLen) {
                    gLogger.d(TAG, "mFotaFileSystemInputStreamSize size " + mMgr.mFotaFileSystemInputStreamSize + " > " + fsLen);
                    // Replacing the reply status makes updatePacketStatus see the size error.
                    status = (byte) FotaErrorEnum.FILESYSTEM_SIZE_FAIL.ordinal();
                    mErrorCode = FotaErrorEnum.FILESYSTEM_SIZE_FAIL;
                }
            }
        }
        return updatePacketStatus(status);
    }

    // for dual
    protected final void extractPartitionInfoFromPacket(byte[] payload) {
        gRespQueryPartitionInfos = RespQueryPartitionInfo.extractRespPartitionInfo(payload);
        // check need to update file system
        if (gRespQueryPartitionInfos.length == 2) { // 2 banks
            RespQueryPartitionInfo agentBankInfo = gRespQueryPartitionInfos[0];
            RespQueryPartitionInfo partnerBankInfo = gRespQueryPartitionInfos[1];
            // Both entries must have recipient 0xff and equal addresses for the file system to be
            // marked for update; any difference clears the flag.
            if ((agentBankInfo.Recipient & 0xff) == 0xff &&
                    (partnerBankInfo.Recipient & 0xff) == 0xff &&
                    Converter.bytesToInt32(agentBankInfo.Address) == Converter.bytesToInt32(partnerBankInfo.Address)) {
                mOtaMgr.setNeedToUpdateFileSystem(true);
            } else {
                mOtaMgr.setNeedToUpdateFileSystem(false);
            }
        }
    }

}
