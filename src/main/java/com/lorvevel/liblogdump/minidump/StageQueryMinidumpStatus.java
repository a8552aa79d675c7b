/*
 * Reads one NV key from the device, keeps its raw data in the manager as the exception config, and
 * reports a one-bit minidump status. genRacePackets builds the read packet with genReadNvKeyPacket
 * from the key ID, queues it and stores it under TAG. A response is accepted only when it echoes
 * the same key ID and its declared data length fits in the payload. If either check fails, the
 * packet is marked Error, mIsRespSuccess is set to false, mStatusCode to 1, and listeners get an
 * error message instead of a status.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageQueryMinidumpStatus extends DumpStage{
    String TAG = StageQueryMinidumpStatus.class.getSimpleName();
    /**
     * Held as an int and narrowed to short only when sent, so it can be compared directly with the
     * unsigned 16-bit ID read back from the response.
     */
    private int mNvKeyID = 0xF080;
    private LorvevelDumpMgr mMgr;

    public StageQueryMinidumpStatus(LorvevelDumpMgr mgr) {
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

        gLogger.d(TAG, "StageQueryMinidumpStatus resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(statusCode == (byte) 0x00) {
            // The echoed key ID is rebuilt from response bytes 7 and 8, with byte 8 passed as the
            // first argument.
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
            // a 15-byte payload allows len up to 4; len 5 is rejected below.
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
            // The manager receives the copied len bytes, not the response array itself.
            mMgr.setExceptionConfig(config);

            // bit 3 of the first config byte holds the minidump status
            int minidumpStatus = payload[11]>>3 & 0x01;
            gLorvevelDumpListenerMgr.notifyExceptionStatus((byte)minidumpStatus);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + statusCode);
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
