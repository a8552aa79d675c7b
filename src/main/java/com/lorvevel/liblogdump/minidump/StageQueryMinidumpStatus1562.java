/*
 * A stage that reads NV key 0xF081 and keeps its contents in the manager as the exception
 * configuration, where the set stages later take it to flip a bit. The key id in the response must
 * match the one asked for before anything is stored. Bit 3 of the first configuration byte is then
 * reported to listeners as the exception status.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageQueryMinidumpStatus1562 extends DumpStage {

    String TAG = StageQueryMinidumpStatus1562.class.getSimpleName();
    private int mNvKeyID = 0xF081;

    private LorvevelDumpMgr mMgr;

    public StageQueryMinidumpStatus1562(LorvevelDumpMgr mMgr) {
        super(mMgr);

        mRaceId = 0x0A0C;
        mRaceRespType = RaceType.RESPONSE;
        this.mMgr = mMgr;

        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] KeyIdArray = Converter.shortToBytes((short) mNvKeyID);
        // send the cmd packet with data buffer
        RacePacket cmdPacket = genReadNvKeyPacket(KeyIdArray);

        // gen Cmdpacket map
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] raceResponsePayload, byte status, int raceType)
    {
        gLogger.d(TAG, "StageQueryMinidumpStatus resp status: " + status);

        RacePacket racePacket = mCmdPacketMap.get(TAG);

        if (status == 0)
        {
            // Payload bytes 7 and 8, passed in reverse order, give the key the device answered
            // for; bytes 9 and 10 give the data length, and the data starts at byte 11.
            int returnNvId = Converter.bytesToU16(raceResponsePayload[8], raceResponsePayload[7]);
            if (mNvKeyID == returnNvId)
            {
                racePacket.setPacketStatusEnum(PacketStatusEnum.Success);

                int len = Converter.bytesToU16(raceResponsePayload[10], raceResponsePayload[9]);

                byte[] dumpConfig = new byte[len];
                System.arraycopy(raceResponsePayload, 11, dumpConfig, 0, dumpConfig.length);
                mMgr.setExceptionConfig(dumpConfig);                

                // Bit 3 of the first configuration byte: for 0x0C, shifting by 3 gives 0x01 and
                // the mask leaves 1.
                byte bMP_ASSERT_bPO_AUTOSTART = (byte) ((raceResponsePayload[11] >> 3) & 0x0001); //bit3
                gLorvevelDumpListenerMgr.notifyExceptionStatus(bMP_ASSERT_bPO_AUTOSTART);
            }
            else
            {
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId=" +returnNvId);

                // Only this mismatch branch clears mIsRespSuccess and sets status code 1; the
                // nonzero-status branch below leaves both unchanged.
                mIsRespSuccess = false;
                mStatusCode = 1;

                racePacket.setPacketStatusEnum(PacketStatusEnum.Error);
                gLorvevelDumpListenerMgr.notifyRespError(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId=" +returnNvId);
            }
        }
        else
        {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + status);
            racePacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
