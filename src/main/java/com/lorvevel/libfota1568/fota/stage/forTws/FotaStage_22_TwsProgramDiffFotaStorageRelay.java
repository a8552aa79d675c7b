/*
 * Programs the partner earbud's diff partitions by relaying page-program commands through the
 * agent. Page cutting, batching and acknowledgement matching follow the same steps as the direct
 * TWS write stage. Here, though, genRacePackets reads the partition set opposite to the agent
 * side, and genCmd counts into gRealRelayWriteCmdCount. Each command is keyed in mCmdPacketMap by
 * its first page address. parsePayloadAndCheckCompeted marks commands from the addresses in each
 * relayed response, and isCompleted reports done once every mapped command is marked.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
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

public class FotaStage_22_TwsProgramDiffFotaStorageRelay extends FotaStage {
    /**
     * This class's log calls resolve TAG to this constant rather than to a value set in the
     * constructor.
     */
    private static final String TAG = "FotaStage_22_TwsProgramDiffFotaStorageRelay";
    private int mInitialQueuedSize = 0;

    private static final int INT_256 = 256;

    public FotaStage_22_TwsProgramDiffFotaStorageRelay(ILorvevelFotaMgr mOtaMgr) {
        super(mOtaMgr);
        // The relay counter starts at 0 for each stage instance and counts the commands queued by
        // genCmd.
        gRealRelayWriteCmdCount = 0;//reset
        // Outer command id 3329 answers with an indication and wraps inner id 1026, which answers
        // with a response. 1026 is the same id the direct write stage uses.
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 1026;
        mRelayRaceRespType = RaceType.RESPONSE;

        mIsRelay = true;
    }

    @Override
    public final void genRacePackets(){
        // Opposite of the direct stage: an agent on the right programs the left partitions here,
        // and an agent on the left programs the right ones.
        HashMap<String, PARTITION_DATA> map = (mOtaMgr.checkAgentIsRight()) ? getTwsLeftDeviceDiffPartitions() : getTwsRightDeviceDiffPartitions();
        LinkedList<StoragePageData> pageList = new LinkedList<>();//這裡用list放置切好的page

        //<editor-fold desc="遍歷並搜集所有要燒的page">
        for (PARTITION_DATA partition : map.values()) {
            if (partition.mIsDiff) {//只燒diff的分區
                // Example: a partition at 0x2000 with mDataLen 300 gives a full page at 0x2000 and
                // a page at 0x2100 with 44 data bytes followed by 212 bytes of 0xFF.
                int curAddr = Converter.bytesToInt32(partition.mAddr);
                int end = curAddr + partition.mDataLen;//一個分區的終點
                int partitionIdx = 0;//目前邊緣比對單元在此partition的index

                //採取滑動單元的方式，將分區的資料切成一頁一頁
                while (curAddr < end) {
                    int slideEnd = curAddr + INT_256;
                    int sliceLen = (slideEnd > end) ? end - curAddr : INT_256;
                    byte[] page = new byte[INT_256];
                    Arrays.fill(page, (byte) 0xFF);//確保沒有被slice到的資料不會造成意外
                    System.arraycopy(partition.mData, partitionIdx, page, 0, sliceLen);

                    if(!ContentChecker.isAllDummyHexFF(page)) {//filter dummy
                        // All-0xFF pages are dropped, but both offsets still advance by 256, so
                        // later pages keep their addresses.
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
            // With gPageCountOfWriteCmd 3 and 7 pages, commands cover pages 0 to 2 and 3 to 5. The
            // remainder 7 % 3 = 1 then sends page 6 alone.
            if(firstElementIdx + gPageCountOfWriteCmd > pageList.size())//資料不足，剩一點收一收丟一丟就好
                break;
            LinkedList<StoragePageData> fixLenPageList = new LinkedList<>();
            for (int i = 0; i < gPageCountOfWriteCmd; i++) {
                StoragePageData curPage = pageList.get(firstElementIdx + i);
                fixLenPageList.add(curPage);
            }
            genCmd(fixLenPageList);
        }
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

    /**
     * Queues one command for each non-empty batch, keyed by the hex of its first page address, so
     * a response must report that address to be matched.
     */
    final void genCmd(LinkedList<StoragePageData> lastPageList) {
        //<editor-fold desc="包裝燒一頁的裸封包">
        int num = lastPageList.size();
        StoragePageData[] finalPage = lastPageList.toArray(new StoragePageData[num]);

        if(finalPage.length != 0) {
            RaceCmdStoragePageProgram cmd = new RaceCmdStoragePageProgram(mOtaMgr.getFotaStorageType(), (byte)finalPage.length, finalPage);
            mCmdPacketQueue.offer(cmd);
            mCmdPacketMap.put(Converter.byte2HexStr(finalPage[0].StorageAddress), cmd);
            gRealRelayWriteCmdCount++;
        }
    } //end of "genCmd"

    @Override
    public final boolean parsePayloadAndCheckCompeted(int race_id, byte[] payload, byte status, int race_type) {
        boolean bFinishThisStage = false;

        if(status != 0){
            bFinishThisStage = false;
        }else {
            if (payload == null || payload.length < 9) {
                return false;
            }
            byte target_type = payload[7];
            byte page_nb = payload[8];

            // Guards the address copy: page_nb 2 requires at least 17 bytes, and a negative count
            // is rejected.
            if (page_nb < 0 || payload.length < 9 + page_nb * 4) {
                return false;
            }

            byte[] flash_address = new byte[page_nb * 4];
            System.arraycopy(payload, 9, flash_address, 0, flash_address.length);

            gLogger.d(TAG, String.format(Locale.US, "state = Current queue size: %d", mCmdPacketQueue.size()));

            bFinishThisStage = true;
            for (int respIdx = 0; respIdx < page_nb; respIdx++) {//一次收多筆回應
                byte[] singleFlashAddr = new byte[4];
                System.arraycopy(flash_address, respIdx * 4, singleFlashAddr, 0, 4);//每個位址採取四byte為單位，分割flash_address後每次取與一個位址，若有多回應則會在迴圈中處理
                // Only addresses equal to a command's first page hit the map; all others are
                // ignored.
                RacePacket respPacket = mCmdPacketMap.get(Converter.byte2HexStr(singleFlashAddr));

                if (respPacket != null) {
                    if (respPacket.isRespStatusSuccess()) {//用包含機制忽略封包
                        gLogger.d(TAG, "state = cmd isRespStatusSuccess, skip");
                        // Returning here leaves any later addresses in this response unprocessed.
                        return false;
                    }
                    gLogger.d(TAG, "state = cmd.setIsRespStatusSuccess(); addr:" + Converter.byte2HexStr(respPacket.getAddr()));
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
        // An empty map, as when no page held data, counts as complete.
        for(RacePacket packet : mCmdPacketMap.values()){
            if(! packet.isRespStatusSuccess())
                return false;
        }
        gLogger.d(TAG, "all resp collected");
        return true;
    }
}
