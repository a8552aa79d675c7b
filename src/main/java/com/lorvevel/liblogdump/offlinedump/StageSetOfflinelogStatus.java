/*
 * Turns the offline log switch on or off by writing the system config back to its NV key.
 * genRacePackets takes the config from mMgr.getSystemConfig(), sets or clears bit 5 of its first
 * byte, and sends the key ID followed by all config bytes. The packet is stored under TAG. A
 * status-0 response must echo the key ID before the packet is marked Success. A mismatch sets
 * mIsRespSuccess to false and mStatusCode to 1, marks the packet Error and notifies listeners.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageSetOfflinelogStatus extends DumpStage{
    String TAG = StageSetOfflinelogStatus.class.getSimpleName();
    /**
     * Must match the ID in StageQueryOfflinelogStatus, which is the shown stage that stores this
     * key's data with setSystemConfig.
     */
    protected int mNvKeyID = 0xF007;
    private byte mOnOff;
    private LorvevelDumpMgr mMgr;


    public StageSetOfflinelogStatus(LorvevelDumpMgr mgr, byte onOff) {
        super(mgr);
        mRaceId = 0x0A0D;
        mRaceRespType = RaceType.RESPONSE;
        mOnOff = onOff;
        mMgr = mgr;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] storeNvKeyID = Converter.shortToBytes((short) mNvKeyID);
        // The config must be non-null and at least one byte long, otherwise the config[0] access
        // below throws.
        byte[] config = mMgr.getSystemConfig();
        // bit 5 of the first config byte is the offline log switch
        if(mOnOff == 1)
            config[0] |= (1 << 5);
        else
            config[0] &= ~(1 << 5);
        // The payload layout is the two key ID bytes from shortToBytes, followed by the full
        // config with only bit 5 of its first byte changed.
        byte[] payload = new byte[storeNvKeyID.length + config.length];
        System.arraycopy(storeNvKeyID, 0, payload, 0, storeNvKeyID.length);
        System.arraycopy(config, 0, payload, storeNvKeyID.length, config.length);

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {

        gLogger.d(TAG, "StageSetOfflinelogStatus resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);
        if(statusCode == (byte) 0x00){
            // Only the echoed key ID at bytes 7 and 8 is checked, because nothing else is read
            // from the write response.
            int recvNvKeyID = Converter.bytesToU16(payload[8], payload[7]);
            if( mNvKeyID != recvNvKeyID){
                gLogger.d(TAG, "NV Id does not match. queryNvId="+mNvKeyID+" returnNvId="+recvNvKeyID);
                mIsRespSuccess = false;
                mStatusCode = 0x01;
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
                gLorvevelDumpListenerMgr.notifyRespError(TAG, "NV Id does not match. queryNvId="+mNvKeyID+" returnNvId="+recvNvKeyID);
                return;
            }

            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + statusCode);
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
