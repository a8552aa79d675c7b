/*
 * Queries the address and length of one region of a given dump type, and reports them with that
 * type and region index. The constructor builds a five-byte request: the type's ordinal, followed
 * by the bytes that Converter.intToByteArray produces for the region. genRacePackets sends this
 * request under TAG. On status 0 the handler decodes two values from fixed response offsets and
 * notifies listeners.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageQueryDumpLogAddress extends DumpStage {
    String TAG = StageQueryDumpLogAddress.class.getSimpleName();
    /**
     * Byte 0 holds the type ordinal and bytes 1 to 4 the region. If intToByteArray returned more
     * than four bytes, the arraycopy in the constructor would throw.
     */
    public byte[] payload = new byte[1+4];
    /**
     * Not sent back by the device; it is kept so the listener can tell which region this answer
     * belongs to.
     */
    private int mRegion;
    private DumpTypeEnum mType;

    public StageQueryDumpLogAddress(LorvevelDumpMgr mgr, DumpTypeEnum type, int region) {
        super(mgr);
        mRaceId = 0x1E05;
        mRaceRespType = RaceType.RESPONSE;
        mRegion = region;
        mType = type;
        byte[] tmpRegion = Converter.intToByteArray(region);
        payload[0] = (byte)type.ordinal();
        System.arraycopy(tmpRegion, 0, payload, 1, tmpRegion.length);
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {

        gLogger.d(TAG, "StageQueryDumpLogAddress resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(statusCode == (byte) 0x00) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);

            byte[] addr = new byte[4];
            byte[] len = new byte[4];
            // The address is read from response bytes 8 to 11, and the length value is built from
            // the bytes starting at 12.
            System.arraycopy(payload, 8, addr, 0, 4);
            System.arraycopy(payload, 12, len, 0, 3);
            int addrInt = Converter.bytesToInt32(addr);
            int lenInt = Converter.bytesToInt32(len);

            // The length comes before the address in this call, followed by the type and region
            // that this stage was built with.
            gLorvevelDumpListenerMgr.notifyUpdateDumpAddrLength(lenInt, addrInt, mType, mRegion);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + statusCode);
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
