/*
 * Sends one flash page-read command (id 0x403) built from the caller-filled payload, and uses the
 * response to decide whether the device returns more than one page per read. genRacePackets queues
 * the packet and records the request address. parsePayloadAndCheckCompeted then checks that the
 * reply echoes that address and reads the reported length. It notifies the listener manager with
 * the result and marks the stored packet Success or Error. The payload must be filled before
 * genRacePackets runs, because the address is read from it there.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.libutils.Converter;

public class StageCheckReadPageCompatible extends DumpStage {

    /**
     * Request address captured in genRacePackets so the reply can be matched against it.
     */
    private int address;

    String TAG = StageCheckReadPageCompatible.class.getSimpleName();

    /**
     * Six-byte command body the caller fills before genRacePackets; bytes 2 to 5 hold the address
     * that the reply must echo.
     */
    public byte[] payload = new byte[6];

    public StageCheckReadPageCompatible(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x403;
        mRaceRespType = RaceType.RESPONSE;
        mMaxRetry = 2;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);//5a+ 0403 + payload

        byte[] addr = new byte[4];
        // The same conversion is applied to reply bytes 10 to 13, so both addresses are read in
        // the same byte order.
        System.arraycopy(payload, 2, addr, 0, addr.length);
        address = Converter.bytesToInt32(addr);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte returnStatus, final int raceType) {
        gLogger.d(TAG, "RACE_FLASH_PAGE_READ" + " resp status: " + returnStatus);
        RacePacket sendPacket = mCmdPacketMap.get(TAG);
        if (returnStatus == (byte) 0x00) { // success
            byte[] addr = new byte[4];
            System.arraycopy(payload, 10, addr, 0, addr.length);
            int ret_addr = Converter.bytesToInt32(addr);
            // On a mismatch the stored packet status is left unchanged and no compatibility
            // notification is sent.
            if (ret_addr != address) {
                mIsRespSuccess = false;
                mStatusCode = 1;
                gLogger.d(TAG, "RACE_FLASH_PAGE_READ" + " ret addr :" + ret_addr + " is not match : " + address);
                return;
            }
            // Length built from reply bytes 3 and 2 in that argument order; for example, 266 (one
            // 256-byte page plus 10) reports single-page, and 267 or more reports multi-page.
            int capacity = Converter.bytesToU16(payload[3], payload[2]);
            // a response longer than a single page means multi-page reads are supported
            if (capacity > 256 + 10){
                gLorvevelDumpListenerMgr.notifyDumpCompatibleStatus(true);
                gLogger.d(TAG,"support 3 page");
            } else{
                gLorvevelDumpListenerMgr.notifyDumpCompatibleStatus(false);
                gLogger.d(TAG,"support 1 page");
            }
            sendPacket.setPacketStatusEnum(PacketStatusEnum.Success);

        } else {
            // Any nonzero status marks the packet Error; mIsRespSuccess and mStatusCode are not
            // set on this path.
            sendPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
