/*
 * A stage that asks the device where its mini dump is stored. genRacePackets queues one command
 * needing a response and files it under TAG. parsePayloadAndCheckCompeted looks that packet up
 * again to mark its outcome and, on success, reports the address and length to listeners as a mini
 * dump.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageGetDumpAddress extends DumpStage {
    String TAG = StageGetDumpAddress.class.getSimpleName();
	public StageGetDumpAddress(LorvevelDumpMgr mgr) {
        super(mgr);

        mRaceId = 0x1E02;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] raceResponsePayload, byte status, int raceType)
    {
        gLogger.d(TAG, "RACE_GET_DUMP_ADDR resp status: " + status);

        RacePacket racePacket = mCmdPacketMap.get(TAG);

        if (status == 0) 
        {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            // 4-byte address, 3-byte length
            byte[] addr = new byte[4];
            byte[] len = new byte[4];
            System.arraycopy(raceResponsePayload, 7, addr, 0, addr.length);
            System.arraycopy(raceResponsePayload, 11, len, 0, len.length-1);
            int dumpAddr = Converter.bytesToInt32(addr);
            int dumpLen =Converter.bytesToInt32(len);

            gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength(dumpLen, dumpAddr, DumpTypeEnum.Mini_Dump, 1);

            gLorvevelDumpListenerMgr.notifyRespSuccess(TAG);
        }
        else
        {
            // Any nonzero status marks the packet failed and forwards the status to listeners;
            // nothing is read from the payload.
            racePacket.setPacketStatusEnum(PacketStatusEnum.Error);
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + status);
        }
    }
}
