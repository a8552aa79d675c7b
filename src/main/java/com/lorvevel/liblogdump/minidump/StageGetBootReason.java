/*
 * Reads the device's boot reason and passes it to listeners as decimal text. genRacePackets queues
 * one command with no payload and keys it by TAG. On a status-0 response the handler marks that
 * packet Success and turns payload bytes 7 to 10 into an int. It then tells listeners about the
 * success before sending them the reason itself.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageGetBootReason extends DumpStage {
    /**
     * Declaring TAG here hides the inherited TAG, so both the map key and the log tag use this
     * class's simple name.
     */
    String TAG = StageGetBootReason.class.getSimpleName();
    public StageGetBootReason(LorvevelDumpMgr mgr)
    {
        super(mgr);
        mRaceId = 0x1E00;
        mRaceRespType = RaceType.RESPONSE;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets()
    {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType)
    {
        gLogger.d(TAG, "RACE_GET_BOOT_REASON resp status: " + statusCode);

        RacePacket packet = mCmdPacketMap.get(TAG);

        if(statusCode == (byte) 0x00)
        {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            byte reasonByte[] = new byte[4];
            // The response must hold at least 11 bytes; a shorter payload makes arraycopy throw
            // IndexOutOfBoundsException.
            System.arraycopy(payload, 7, reasonByte, 0, 4);
            int reason = Converter.bytesToInt32(reasonByte);
            gLorvevelDumpListenerMgr.notifyRespSuccess(TAG);
            // Adding "" turns the int into its decimal text, so 5 becomes "5".
            gLorvevelDumpListenerMgr.notifyBootReason(reason+"");
        }
        else
        {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }

    }
}
