/*
 * Asks the device for the start and end addresses of the dump region for one dump type and passes
 * them to listeners together with that type. The constructor encodes the type into a one-byte
 * request payload. genRacePackets sends that payload and stores the packet under TAG. On status 0
 * the handler reads two 32-bit values from the response. On any other status it reports the type
 * as an error.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageGetDumpRegionInfo extends DumpStage{
    String TAG = StageGetDumpRegionInfo.class.getSimpleName();
    /**
     * The request payload: its single byte is the type's ordinal, so reordering DumpTypeEnum
     * changes the value sent to the device.
     */
    public byte[] payload = new byte[1];
    /**
     * Kept so the answer can be reported with the type it was asked for.
     */
    private DumpTypeEnum mType;

    public StageGetDumpRegionInfo(LorvevelDumpMgr mgr, DumpTypeEnum type) {
        super(mgr);
        mRaceId = 0x1E04;
        mRaceRespType = RaceType.RESPONSE;
        payload[0] = (byte)type.ordinal();
        mType = type;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {

        gLogger.d(TAG, "StageGetDumpRegionInfo resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(statusCode == (byte) 0x00) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            byte[] start = new byte[4];
            byte[] end = new byte[4];
            // The start address comes from bytes 8 to 11 and the end address from bytes 12 to 15,
            // so the response needs at least 16 bytes.
            System.arraycopy(payload, 8, start, 0, 4);
            System.arraycopy(payload, 12, end, 0, 4);
            int startAddr = Converter.bytesToInt32(start);
            int endAddr = Converter.bytesToInt32(end);
            gLorvevelDumpListenerMgr.notifyOfflineLogRegion(startAddr, endAddr, mType);

        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, mType + "");
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
