/*
 * Reads the NV key that holds the system config, stores its data in the manager with
 * setSystemConfig, and reports the offline log bit. genRacePackets builds a read packet for the
 * key ID with genReadNvKeyPacket, queues it and stores it under TAG. The response must echo the
 * same key ID, and its declared data length must fit in the payload. If either check fails, the
 * packet is marked Error, mIsRespSuccess is set to false, mStatusCode to 1, and an error is sent
 * to listeners. StageSetOfflinelogStatus writes back to the same key ID.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageQueryOfflinelogStatus extends DumpStage{
    String TAG = StageQueryOfflinelogStatus.class.getSimpleName();
    /**
     * Must equal the ID in StageSetOfflinelogStatus, so the config read here is the one that stage
     * writes.
     */
    private int mNvKeyID = 0xF007;
    private LorvevelDumpMgr mMgr;
    public StageQueryOfflinelogStatus(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x0A0C;
        mRaceRespType = RaceType.RESPONSE;
        mMgr = mgr;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = genReadNvKeyPacket(Converter.shortToBytes((short) mNvKeyID));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {

        gLogger.d(TAG, "StageQueryOfflinelogStatus resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(statusCode == (byte) 0x00) {
            // The echoed ID is rebuilt from bytes 7 and 8, with byte 8 passed first, and compared
            // as an unsigned value.
            int recvNvKeyID = Converter.bytesToU16(payload[8], payload[7]);
            if( mNvKeyID != recvNvKeyID){
                gLogger.d(TAG, "NV Id does not match. queryNvId="+mNvKeyID+" returnNvId="+recvNvKeyID);
                mIsRespSuccess = false;
                mStatusCode = 0x01;
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                gLorvevelDumpListenerMgr.notifyRespError(TAG, "NV Id does not match. queryNvId="+mNvKeyID+" returnNvId="+recvNvKeyID);
                return;
            }
            // The data length comes from bytes 9 and 10, and the data starts at byte 11. Example:
            // a 20-byte payload allows len up to 9; len 10 fails this check.
            int len = Converter.bytesToU16(payload[10], payload[9]);
            if (len > payload.length - 11) {
                gLogger.d(TAG, "Config length exceeds payload. len=" + len + " payloadLength=" + payload.length);
                mIsRespSuccess = false;
                mStatusCode = 0x01;
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                gLorvevelDumpListenerMgr.notifyRespError(TAG, "Config length exceeds payload. len=" + len + " payloadLength=" + payload.length);
                return;
            }
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            byte config[] = new byte[len];
            System.arraycopy(payload, 11, config, 0, len);
            // Kept for later writes: StageSetOfflinelogStatus builds its payload from
            // mMgr.getSystemConfig().
            mMgr.setSystemConfig(config);

            // bit 5 of the first config byte holds the offline log status
            int offlinelogStatus = payload[11]>>5 & 0x01;
            gLorvevelDumpListenerMgr.notifyOfflineLogStatus((byte)offlinelogStatus);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + statusCode);
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
