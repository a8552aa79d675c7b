/*
 * Requests the full SDK version with command 769 and no payload, then reports the decoded text
 * through notifySdkVersion. Unlike MmiStageGetSdkVersion, it passes the whole text on without
 * splitting it at underscores. The packet stored under TAG is fetched back to record Success or
 * NotSend.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetSdkFullVersion extends MmiStage {
    public MmiStageGetSdkFullVersion(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        TAG = MmiStageGetSdkFullVersion.class.getSimpleName();
        mRaceId = 769;
        mRaceRespType = RaceType.RESPONSE;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    /**
     * The third argument is the response's status byte. It is named versionLength here because it
     * carries the version text's byte count.
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte versionLength, int raceType) {

        gLogger.d(TAG, "MmiStageGetSdkFullVersion resp status: " + versionLength);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // The status byte is the byte count of the version text, which starts at offset 7. For
        // example, 12 copies bytes 7 to 18. Arrays.copyOfRange pads with zero bytes if the payload
        // is shorter than that.
        if(versionLength>0){
            byte[] sdkVerByte = Arrays.copyOfRange(payload, 7, 7+versionLength);
            String sdkVerStr = Converter.hexToAsciiString(sdkVerByte);
            // On this path mIsRespSuccess and mStatusCode are set as well, and the notification
            // follows them.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            gLorvevelMmiListenerMgr.notifySdkVersion(sdkVerStr);
        }else{
            // The length is a signed byte, so 0 or any count above 127 (which reads negative)
            // marks NotSend and sends no notification.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
