/*
 * Sends one flash page-read command (0x0403) with a caller-filled six-byte payload and checks that
 * the reply echoes the same address. genRacePackets records the address from payload bytes 2 to 5.
 * parsePayloadAndCheckCompeted compares it with reply bytes 10 to 13. A match with status 0 marks
 * the stored packet Success, and a nonzero status marks it Error. A mismatch sets mIsRespSuccess
 * false and mStatusCode 1, and leaves the packet status untouched.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.libutils.Converter;

public class StageReadPage extends DumpStage {

    /**
     * Set each time genRacePackets runs, so it always reflects the most recently sent payload.
     */
    private int address;

    String TAG = StageReadPage.class.getSimpleName();

    /**
     * Must be filled before genRacePackets is called, because the address is taken from it then.
     */
    public byte[] payload = new byte[6];

    public StageReadPage(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x0403;
        mRaceRespType = RaceType.RESPONSE;
        mMaxRetry = 2;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        byte[] addr = new byte[4];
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
            // Reply bytes 10 to 13 carry the echoed address, read with the same conversion as the
            // request bytes.
            System.arraycopy(payload, 10, addr, 0, addr.length);
            int ret_addr = Converter.bytesToInt32(addr);
            if (ret_addr != address) {
                mIsRespSuccess = false;
                mStatusCode = 1;
                gLogger.d(TAG, "RACE_FLASH_PAGE_READ" + " ret addr :" + ret_addr + " is not match : " + address);
                return;
            }

            // Only reached with status 0 and a matching address.
            sendPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            sendPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
