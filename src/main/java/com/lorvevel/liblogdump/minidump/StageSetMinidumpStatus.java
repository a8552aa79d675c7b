/*
 * A stage that switches the mini dump on or off by writing the stored exception configuration,
 * with one bit changed, to NV key 0xF080. genRacePackets edits the configuration taken from the
 * manager and queues one command under TAG. parsePayloadAndCheckCompeted then checks that the
 * response names the same key.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageSetMinidumpStatus extends DumpStage {

    String TAG = StageSetMinidumpStatus.class.getSimpleName();
    protected int mNvKeyID = 0xF080;

	private byte mOnOff;
	private LorvevelDumpMgr mMgr;

    public StageSetMinidumpStatus(LorvevelDumpMgr mMgr, byte mOnOff) {
        super(mMgr);

        mRaceId = 0x0A0D;
        
        mRaceRespType = RaceType.RESPONSE;
        this.mOnOff = mOnOff;
        this.mMgr = mMgr; 

        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
    	byte[] KeyIdArray = Converter.shortToBytes((short) mNvKeyID);

    	// Needs a configuration of at least four bytes from an earlier read; the returned array is
    	// changed in place.
    	byte[] currentConfig = mMgr.getExceptionConfig();

    	// An mOnOff of 1 sets bit 3 in each of the first four bytes, and any other value clears
    	// it: 0x05 becomes 0x0D when on, 0x0D becomes 0x05 when off.
    	if(mOnOff == 1){
    		//turn on
    		currentConfig[0] |= 0x08;
    		currentConfig[1] |= 0x08;
    		currentConfig[2] |= 0x08;
    		currentConfig[3] |= 0x08;
    	}
    	else{
    		//turn off
    		currentConfig[0] &= 0xF7;
    		currentConfig[1] &= 0xF7;
    		currentConfig[2] &= 0xF7;
    		currentConfig[3] &= 0xF7;
    	}   

    	// The payload is the two key id bytes followed by the whole configuration, so a 10-byte
    	// configuration gives a 12-byte payload.
    	byte[] mewConfigArray = new byte[KeyIdArray.length + currentConfig.length];
    	System.arraycopy(KeyIdArray, 0, mewConfigArray, 0, KeyIdArray.length);
    	System.arraycopy(currentConfig, 0, mewConfigArray, KeyIdArray.length, currentConfig.length);


        // send the cmd packet with data buffer
        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, mewConfigArray);

        // gen Cmdpacket map
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] raceResponsePayload, byte status, int raceType)
    {
        gLogger.d(TAG, "StageSetMinidumpStatus resp status: " + status);

        RacePacket racePacket = mCmdPacketMap.get(TAG);

        if (status == 0)
        {
            // Response bytes 7 and 8, passed in reverse order, give the key the device wrote; a
            // mismatch fails the stage with status code 1.
            int returnNvId = Converter.bytesToU16(raceResponsePayload[8], raceResponsePayload[7]);
            if (mNvKeyID == returnNvId)
            {
                racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            }
            else
            {
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId=" +returnNvId);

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
