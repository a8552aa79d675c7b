/*
 * Cuts the agent earbud's diff partitions into 256-byte flash pages, groups them into page-program
 * commands and tracks the device's per-page acknowledgements. genRacePackets slices every diff
 * partition from getPartitionsToProgram, drops pages that are entirely 0xFF, and passes batches of
 * gPageCountOfWriteCmd pages to genCmd. genCmd queues each command and keys it in mCmdPacketMap by
 * its first page address. parsePayloadAndCheckCompeted matches each address listed in a response
 * against those keys and marks the command. isCompleted is true once every mapped command is
 * marked.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.RaceCmdStoragePageProgram;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.StoragePageData;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.CRC8;
import com.lorvevel.libutils.ContentChecker;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class FotaStage_22_TwsProgramDiffFotaStorage extends FotaStage {
    /**
     * Command count taken right after generation; it is the total shown in the progress logs.
     */
    private int mInitialQueuedSize = 0;

    private static final int INT_256 = 256;

    public FotaStage_22_TwsProgramDiffFotaStorage(ILorvevelFotaMgr mOtaMgr) {
        super(mOtaMgr);
        mRaceId = 1026;
        // Shared write counter; genCmd increments it once for each command it queues.
        gRealWriteCmdCount = 0;//reset
        mIsNeedAddrLog = true;
        TAG = "22_TwsWrite";
    }

    @Override
    public final void genRacePackets(){
        // fota_step = TWS Write Flash
        gLogger.d("", "fota_step = TWS Write Flash");

        HashMap<String, PARTITION_DATA> map = getPartitionsToProgram();
        LinkedList<StoragePageData> pageList = new LinkedList<>();//這裡用list放置切好的page

        //<editor-fold desc="遍歷並搜集所有要燒的page">
        for (PARTITION_DATA partition : map.values()) {
            if (partition.mIsDiff) {//只燒diff的分區
                // Example: a partition at 0x1000 with mDataLen 600 yields a 256-byte page at
                // 0x1000, another at 0x1100, and a page at 0x1200 that holds the last 88 bytes
                // followed by 0xFF padding.
                int curAddr = Converter.bytesToInt32(partition.mAddr);
                int end = curAddr + partition.mDataLen;//一個分區的終點
                int partitionIdx = 0;//目前邊緣比對單元在此partition的index

                //採取滑動單元的方式，將分區的資料切成一頁一頁
                while (curAddr < end) {
                    int slideEnd = curAddr + INT_256;
                    int sliceLen = (slideEnd > end) ? end - curAddr : INT_256;
                    byte[] page = new byte[INT_256];
                    Arrays.fill(page, (byte) 0xFF);//確保沒有被slice到的資料不會造成意外
                    // partitionIdx moves in step with curAddr, so it always equals curAddr minus
                    // the partition start.
                    System.arraycopy(partition.mData, partitionIdx, page, 0, sliceLen);

                    if(!ContentChecker.isAllDummyHexFF(page)) {//filter dummy
                        // A skipped page still advances both offsets, so later pages keep their
                        // true addresses. The CRC8, seeded with 0 over the whole padded page,
                        // reaches StoragePageData through finalPageData[0].
                        CRC8 crc = new CRC8((byte) 0);
                        crc.update(page);

                        byte[] sourceAddr = Converter.intToByteArray(curAddr);
                        byte[] finalPageData = new byte[1 + 4 + INT_256];
                        Arrays.fill(finalPageData, (byte) 0x00);

                        finalPageData[0] = (byte) crc.getValue(); // crc
                        System.arraycopy(sourceAddr, 0, finalPageData, 1, 4); // addr
                        System.arraycopy(page, 0, finalPageData, 5, INT_256);

                        pageList.add(new StoragePageData(finalPageData[0], sourceAddr, page));
                    }

                    partitionIdx += INT_256;//partition 邊緣每切進新的一個單元就往前移一個單元的值
                    curAddr += INT_256;
                }
            }
        }
        //</editor-fold>

        //<editor-fold desc="將page收集到一定量後包成cmd加入Queue">
        for (int firstElementIdx = 0; firstElementIdx < pageList.size(); firstElementIdx += gPageCountOfWriteCmd) {
            // Example with gPageCountOfWriteCmd 4 and 10 pages: full commands take pages 0 to 3
            // and 4 to 7. At index 8 this check breaks, and the remainder step below sends pages 8
            // and 9.
            if(firstElementIdx + gPageCountOfWriteCmd > pageList.size())//資料不足，剩一點收一收丟一丟就好
                break;
            LinkedList<StoragePageData> fixLenPageList = new LinkedList<>();
            for (int i = 0; i < gPageCountOfWriteCmd; i++) {
                StoragePageData curPage = pageList.get(firstElementIdx + i);
                fixLenPageList.add(curPage);
            }
            genCmd(fixLenPageList);
        }
        // When the page count is an exact multiple, the remainder is 0 and no extra command is
        // made. A gPageCountOfWriteCmd of 0 makes % throw ArithmeticException.
        int int_page_nb = pageList.size() % gPageCountOfWriteCmd;
        if(int_page_nb > 0) {//剩餘的pageList，若不足gPageCountOfWriteCmd，也必須送出送完為止。
            LinkedList<StoragePageData> lastPageList = new LinkedList<>();
            for (int lastPageIdx = pageList.size() - int_page_nb; lastPageIdx < pageList.size(); lastPageIdx++) {
                StoragePageData curPage = pageList.get(lastPageIdx);
                lastPageList.add(curPage);
            }
            genCmd(lastPageList);
        }
        //</editor-fold>

        mInitialQueuedSize = mCmdPacketQueue.size();
        mCompletedCmdCount = 0;
    } // end of "genRacePackets"

    /** The agent's partitions; the single-device stage programs its own. */
    protected HashMap<String, PARTITION_DATA> getPartitionsToProgram() {
        return (mOtaMgr.checkAgentIsRight()) ? getTwsRightDeviceDiffPartitions() : getTwsLeftDeviceDiffPartitions();
    }

    /**
     * Only the first page's address becomes the map key, so an acknowledgement matches a command
     * through that address alone. An empty list queues nothing and leaves the counter unchanged,
     * and the page count is narrowed to a byte.
     */
    final void genCmd(LinkedList<StoragePageData> lastPageList) {
        //<editor-fold desc="包裝燒一頁的裸封包">
        int num = lastPageList.size();
        StoragePageData[] finalPage = lastPageList.toArray(new StoragePageData[num]);

        if(finalPage.length != 0) {
            RaceCmdStoragePageProgram cmd = new RaceCmdStoragePageProgram(mOtaMgr.getFotaStorageType(), (byte)finalPage.length, finalPage);
            mCmdPacketQueue.offer(cmd);
            mCmdPacketMap.put(Converter.byte2HexStr(finalPage[0].StorageAddress), cmd);
            gRealWriteCmdCount++;
        }
    } //end of "genCmd"

    @Override
    public final boolean parsePayloadAndCheckCompeted(int race_id, byte[] payload, byte status, int race_type) {
        boolean bFinishThisStage = false;

        // A nonzero status returns false without touching any command.
        if(status != 0){
            bFinishThisStage = false;
        }else {
            if (payload == null || payload.length < 9) {
                return false;
            }
            byte target_type = payload[7];
            byte page_nb = payload[8];

            // Response layout: target type at byte 7, page count at byte 8, then four address
            // bytes per page from byte 9. For example, page_nb 3 needs at least 21 bytes.
            if (page_nb < 0 || payload.length < 9 + page_nb * 4) {
                return false;
            }

            byte[] flash_address = new byte[page_nb * 4];
            System.arraycopy(payload, 9, flash_address, 0, flash_address.length);

            bFinishThisStage = true;
            // Addresses that are not a command's first page find no key and are passed over.
            for (int respIdx = 0; respIdx < page_nb; respIdx++) {//一次收多筆回應
                byte[] singleFlashAddr = new byte[4];
                System.arraycopy(flash_address, respIdx * 4, singleFlashAddr, 0, 4);//每個位址採取四byte為單位，分割flash_address後每次取與一個位址，若有多回應則會在迴圈中處理
                RacePacket respPacket = mCmdPacketMap.get(Converter.byte2HexStr(singleFlashAddr));

                if (respPacket != null) {
                    if (respPacket.isRespStatusSuccess()) {//用包含機制忽略封包
                        // A repeated acknowledgement returns false at once, so any later addresses
                        // in this response are not processed.
                        return false;
                    }
                    respPacket.setIsRespStatusSuccess();
                    mCompletedCmdCount++;
                    gLogger.d(TAG, "state = " + String.format(Locale.US, "WriteFlash: %d / %d", mCompletedCmdCount, mInitialQueuedSize));
                }
            }//end of "for"
        }
        return bFinishThisStage;
    }

    @Override
    public final boolean isCompleted() {
        // An empty map, as when every page was 0xFF, reports complete.
        for(RacePacket packet : mCmdPacketMap.values()){
            if(! packet.isRespStatusSuccess())
                return false;
        }
        gLogger.d(TAG, "state = all resp collected");
        return true;
    }

    @Override
    public final String getRspAddrLog(int race_id, byte[] payload, int race_type) {
        String result = "";
        try{
            // page_nb is not checked here. A short or inconsistent payload throws into the catch,
            // which returns whatever part of the text was already built.
            byte status_code = payload[6];
            byte target_type = payload[7];
            byte page_nb = payload[8];

            byte[] flash_address = new byte[page_nb * 4];
            System.arraycopy(payload, 9, flash_address, 0, flash_address.length);

            result = "rsp = " + TAG + ", " +
                    "race_id = 0x" + Converter.shortToHexStr((short) race_id);

            for (int respIdx = 0; respIdx < page_nb; respIdx++) {
                byte[] singleFlashAddr = new byte[4];
                System.arraycopy(flash_address, respIdx * 4, singleFlashAddr, 0, 4);
                result += ", flash_address = " + Converter.byte2HexStr(singleFlashAddr);
            }

            result += ", " +
                    "race_type = 0x" + Converter.byte2HexStr((byte)race_type) + ", " +
                    "status = 0x" + Converter.byte2HexStr(status_code);

            return result;
        }catch (Exception e){
            gLogger.e(e);
        }
        return result;

    } //end of "getRspAddrLog"
}
