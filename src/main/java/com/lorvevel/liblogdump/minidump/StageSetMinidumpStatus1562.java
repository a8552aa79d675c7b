/*
 * Performs the same on/off write as StageSetMinidumpStatus, under the same command id, but aims it
 * at NV key 0xF081, the key StageQueryMinidumpStatus1562 reads into the manager's configuration.
 * genRacePackets builds the write and queues it under TAG. parsePayloadAndCheckCompeted accepts
 * the response only when it echoes that key.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageSetMinidumpStatus1562 extends DumpStage {

    String TAG = StageSetMinidumpStatus1562.class.getSimpleName();
    protected int mNvKeyID = 0xF081;

	private byte mOnOff;
	private LorvevelDumpMgr mMgr;

    public StageSetMinidumpStatus1562(LorvevelDumpMgr mMgr, byte mOnOff) {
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

    	// The configuration must already hold at least four bytes, so the query stage has to fill
    	// it first; the returned array is edited in place.
    	byte[] currentConfig = mMgr.getExceptionConfig();

    	// A value of 1 sets bit 3 in the first four bytes and anything else clears it: 0x01 turns
    	// into 0x09 when on, and 0x09 back into 0x01 when off.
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

    	// Two key id bytes come first, then the full configuration, so a 6-byte configuration
    	// makes an 8-byte payload.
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
            // The key echoed in response bytes 7 and 8, read in reverse order, must equal 0xF081;
            // otherwise the stage fails with status code 1.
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
