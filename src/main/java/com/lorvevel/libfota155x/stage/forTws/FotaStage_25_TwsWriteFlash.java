/*
 * Splits each partition marked as differing into 256-byte pages and skips any page that is
 * entirely 0xFF. Each remaining page becomes its own storage page-program command, queued and also
 * mapped by its start address as a hex string. The command payload holds the storage type, the
 * page count and, for each page, a CRC8 byte, a four-byte address and 256 data bytes. Replies are
 * matched to commands by the address they echo back; each match is marked Success and progress is
 * reported against the number of commands queued at generation time. genRacePackets must run
 * before any reply arrives, because it fills the map and records that count.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.model.StoragePageData;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.libutils.CRC8;
import com.lorvevel.libutils.ContentChecker;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FotaStage_25_TwsWriteFlash extends FotaStage {
    /**
     * Page size in bytes, and also the step for both the flash address and the offset into the
     * partition data.
     */
    private final static int INT_256 = 256;
    /**
     * Queue size captured right after generation; it is the denominator of the "Programming: n /
     * m" progress text.
     */
    private int mInitialQueuedSize = 0;
    /**
     * Count of pages acknowledged as written; genRacePackets resets it to zero.
     */
    private int mResonseCounter = 0;
    private byte mPageCount = 1;

    public FotaStage_25_TwsWriteFlash(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "25_TwsWriteFlash";
        mRaceId = 1026;
        mFotaStageIndex = FotaStageEnum.TwsGetEraseStatus;
        mTxSchedulePriority = TxSchedulePriority.Low;
        // gRealWriteCmdCount starts at zero here and grows by one per queued command, so blank
        // pages are not counted.
        gRealWriteCmdCount = 0;
    }

    @Override
    public final void genRacePackets() {
        //Diff partitions of the right or left device, depending on the agent side
        Map<String, PARTITION_DATA> partitionData = getPartitionsToProgram();

        List<StoragePageData> listPageData;
        for(PARTITION_DATA part : partitionData.values()){

            // A partition whose content already matches is skipped, so nothing is written for it.
            if(!part.mIsDiff)
                continue;

            // Example: address 0x1000 with length 600 gives pages at 0x1000, 0x1100 and 0x1200,
            // and the last page holds 600 - 512 = 88 bytes; dataIndex walks the same offsets
            // inside part.mData.
            int loopAddr = Converter.bytesToInt32(part.mAddr);
            int parSize = part.mDataLen;
            int endOfLoopAddr = loopAddr + parSize;
            int i, dataIndex;

            for(i= loopAddr, dataIndex=0 ; i<endOfLoopAddr ; i+= INT_256, dataIndex+= INT_256) {
                // A fresh list on every pass means each command carries at most one page.
                listPageData = new LinkedList<>();
                byte[] rawData = new byte[5 + INT_256];

                Arrays.fill(rawData, (byte) 0x00);

                //Get continuous data
                int loopLen;
                if (i + INT_256 > endOfLoopAddr) {
                    //last one
                    loopLen = endOfLoopAddr - i;
                } else {
                    loopLen = INT_256;
                }

                byte[] singlePageData = new byte[INT_256];
                // Filling with 0xFF first pads a short last page; in the example the final 168
                // bytes stay 0xFF, and a page that is all 0xFF after padding is not sent.
                Arrays.fill(singlePageData, (byte) 0xFF);
                System.arraycopy(part.mData, dataIndex, singlePageData, 0, loopLen);

                //Always check crc and dummy
                if (!ContentChecker.isAllDummyHexFF(singlePageData)) {
                    byte[] addrBytes;

                    //cal crc
                    CRC8 crc = new CRC8((byte) 0);
                    crc.update(singlePageData);
                    rawData[0] = (byte) crc.getValue();
                    //add addr
                    addrBytes = Converter.intToByteArray(i);
                    System.arraycopy(addrBytes, 0, rawData, 1, 4);
                    //add data
                    System.arraycopy(singlePageData, 0, rawData, 5, INT_256);

                    listPageData.add(new StoragePageData(rawData[0], addrBytes, singlePageData));
                }
                StoragePageData[] cmdStorageData = listPageData.toArray(new StoragePageData[listPageData.size()]);

                // An all-0xFF page leaves the list empty, so no command is queued and the counters
                // do not change.
                if(cmdStorageData.length == 0)
                    continue;

                RaceCmdStoragePageProgram cmd = new RaceCmdStoragePageProgram(mOtaMgr.getFotaStorageType(), (byte)cmdStorageData.length, cmdStorageData);
                mCmdPacketQueue.offer(cmd);
                // Replies are looked up by applying byte2HexStr to the four echoed address bytes,
                // so this key must be built the same way.
                mCmdPacketMap.put(Converter.byte2HexStr(cmdStorageData[0].StorageAddress), cmd);
                gRealWriteCmdCount++;
            }
        }

        // Taken after every partition has been processed, so it covers all queued commands.
        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    /** The agent side's partitions; the single-device stage programs its own. */
    protected Map<String, PARTITION_DATA> getPartitionsToProgram() {
        return mOtaMgr.checkAgentIsRight()
                ? getTwsRightDeviceDiffPartitions()
                : getTwsLeftDeviceDiffPartitions();
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] raceData, byte status, int raceType) {
        gLogger.d(TAG, "resp status: "+status);

        if(status == 0){
            // The reply is read only when status is zero: byte 8 is the completed page count and
            // bytes 9 to 12 are the address of the first completed page.
            byte completedPageCount = raceData[8];
            if(completedPageCount == 0)
                gLogger.e(TAG, "Error: completedPageCount == 0");

            byte[] completedStorageAddress = new byte[4];
            System.arraycopy(raceData, 9, completedStorageAddress, 0, completedStorageAddress.length);

            for(int i = 0 ; i <= completedPageCount ; i++){
                byte[] respAddr = new byte[4];
                System.arraycopy(completedStorageAddress, i*4, respAddr, 0, respAddr.length);
                gLogger.d(TAG, "respAddr = "+Converter.byte2HexStr(respAddr));

                // An address with no matching command sets status code 17 and stops without
                // marking anything.
                RacePacket cmd = mCmdPacketMap.get(Converter.byte2HexStr(respAddr));

                if(cmd == null){
                    gLogger.e(TAG, "cmd is null!");
                    mStatusCode = 17;
                    return;
                }

                if (status != 0 || completedPageCount <= 0) {
                    gLogger.d(TAG, "cmd status = " + Converter.byte2HexStr(status));
                    cmd.setPacketStatusEnum(PacketStatusEnum.NotSend);
                    mStatusCode = 16;
                    return;
                }

                gLogger.d(TAG, "cmd.setIsRespStatusSuccess()");
                // Marking the command Success is what lets isCompleted pass for this address.
                cmd.setPacketStatusEnum(PacketStatusEnum.Success);

                mResonseCounter++;

                gLorvevelFotaListenerMgr.notifyAppListenerStatus(String.format(Locale.US,"Programming: %d / %d", mResonseCounter, mInitialQueuedSize));
                gLogger.d(TAG, String.format(Locale.US,"Programming: %d / %d", mResonseCounter, mInitialQueuedSize));
                gLogger.d(TAG, String.format(Locale.US,"Current queue size: %d", mCmdPacketQueue.size()));

                // With one completed page, i is 0 and the method returns after handling that first
                // address.
                if(i== completedPageCount-1)
                    return;
            }
        }
    }

    @Override
    public final boolean isCompleted() {
        // Returns false at the first command that is not Success, and true only when all are
        // Success, which includes the case where nothing was queued.
        RacePacket cmd;
        for(String key : mCmdPacketMap.keySet()){
            cmd = mCmdPacketMap.get(key);
            if(cmd.getPacketStatusEnum() != PacketStatusEnum.Success) {
                gLogger.d(TAG, "addr is not resp yet: " + Converter.byte2HexStr(cmd.getAddr()));
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the outer stage's race id, so every page command shares the same command id.
     */
    class RaceCmdStoragePageProgram extends RacePacket {
        private byte mStoageType;
        private byte mPageCount;
        private StoragePageData[] mStoragePageData;

        public RaceCmdStoragePageProgram(byte storageType, byte bytePageCount, StoragePageData[] storagePageData) {

            super(RaceType.CMD_NEED_RESP, FotaStage_25_TwsWriteFlash.this.mRaceId);
            this.mStoageType = storageType;
            this.mPageCount = bytePageCount;
            this.mStoragePageData = storagePageData;

            // each page: 1 byte crc + 4 bytes address + 256 bytes data
            int allPachetLen = 2 +  ((int)bytePageCount * 261);
            byte[] raw_data = new byte[allPachetLen];

            raw_data[0] = mStoageType;
            raw_data[1] = bytePageCount;

            for(int i=0; i<mPageCount ; i++){
                // Copies 261 bytes from each page's toRaw() into offset 2 + 261*i; arraycopy
                // throws if toRaw() is shorter than that.
                System.arraycopy(mStoragePageData[i].toRaw(), 0, raw_data, 261*i + 2, 261);
            }

            this.setPayload(raw_data);

            // The first page's address becomes the packet address, which isCompleted logs for
            // commands still pending.
            setAddr(mStoragePageData[0].StorageAddress);
        }
    }
}
