/*
 * Requests the SDK version with command 769, keeps only the text after the last underscore, and
 * reports it through notifySdkVersion. Both constructors run init(), and the int constructor then
 * sets mMaxRetry. genRacePackets routes through placeCmd, which queues the packet and stores it
 * under TAG for lookup when the response arrives.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetSdkVersion extends MmiStage {
    public MmiStageGetSdkVersion(LorvevelMmiMgr mmiMgr, short code) {
        super(mmiMgr);
        init();
    }
    public MmiStageGetSdkVersion(LorvevelMmiMgr mmiMgr, int retry) {
        super(mmiMgr);
        init();
        // The retry count is written after init() so it overrides the base value.
        mMaxRetry = retry;
    }
    final void init(){
        mRaceId = 769;
        mRaceRespType = RaceType.RESPONSE;
        mFlagStopWhenFail = true;
    }
    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        placeCmd(packet);
    }
    @Override
    final protected void placeCmd(RacePacket packet){
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte versionLength, int raceType) {
        
        gLogger.d(TAG, "MmiStageGetSdkVersion resp status: " + versionLength);
        RacePacket packet = mCmdPacketMap.get(TAG);
        if(versionLength>0){
            // The status byte is the byte count of the version text from offset 7. copyOfRange
            // zero-pads past the end of the payload.
            byte[] sdkVerByte = Arrays.copyOfRange(payload, 7, 7+versionLength);
            String sdkVerStr = Converter.hexToAsciiString(sdkVerByte);
            // Text without an underscore splits into one element, so the whole string is reported.
            // For "x_y_1.0", only "1.0" is reported.
            String[] split = sdkVerStr.split("_");
            String SdkVer = split[split.length-1];
            gLorvevelMmiListenerMgr.notifySdkVersion(SdkVer);
            // Only mIsRespSuccess is set on success; mStatusCode keeps its earlier value.
            mIsRespSuccess = true;
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            // A zero length, or a length byte above 127 that reads negative, marks NotSend with no
            // notification.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
