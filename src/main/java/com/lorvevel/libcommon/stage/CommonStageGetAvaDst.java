/*
 * Asks the device for its reachable destinations and reports the first one whose type is the AWS
 * peer channel to the listener manager. The base start() calls genRacePackets to queue one
 * command. The base handleResp then forwards each reply whose race id and type match the values
 * set in init to parsePayloadAndCheckCompeted, which splits the payload into type/id pairs and
 * sends the notification.
 */
package com.lorvevel.libcommon.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.constant.AvailabeDst;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdGetAvaDst;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.libcommon.constant.CommonStatusCode;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;

/**
 * Stage to get the available destination (AWS peer)
 */

public class CommonStageGetAvaDst extends CommonStage {

    /**
     * Constructor
     *
     * @param commonMgr
     */
    public CommonStageGetAvaDst(LorvevelCommonMgr commonMgr) {
        super(commonMgr);
        init();
    }

    /**
     * Constructor
     *
     * @param commonMgr
     * @param maxretry
     */
    public CommonStageGetAvaDst(LorvevelCommonMgr commonMgr, int maxretry) {
        super(commonMgr);
        init();
        // Set after init so the caller's limit replaces the default of 2 that the base doRetry
        // compares against.
        this.mMaxRetry = maxretry;
    }

    /**
     * Called from both constructors; handleResp and isExpectedResp drop any response whose id and
     * type differ from these values.
     */
    final void init() {
        // Parameters
        mRaceId = 0x0D00;
        mRaceRespType = RaceType.RESPONSE;
    }

    /**
     * Generate race packets
     */
    @Override
    public final void genRacePackets() {
        RaceCmdGetAvaDst dst = new RaceCmdGetAvaDst();
        mCmdPacketQueue.offer(dst);
        mCmdPacketMap.put(TAG, dst);
    }

    /**
     * Parse respPacket of payload
     *
     * @param raceId
     * @param respPacket
     * @param statusCode
     * @param raceType
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] respPacket, byte statusCode, int raceType) {
        ArrayList<Dst> partnerDstList = new ArrayList<>();

        // Create Dst
        for (int i = 6; i < respPacket.length - 1; i += 2) {

            Dst dst = new Dst();
            dst.Type = respPacket[i];
            dst.Id = respPacket[i + 1];
            partnerDstList.add(dst);
        }

        // Find AWS_PEER (type 5) as AvaDST
        Dst dst = null;
        for (Dst partnerDst : partnerDstList) {
            if (partnerDst.Type == AvailabeDst.RACE_CHANNEL_TYPE_AWSPEER) {
                dst = partnerDst;
                break;
            }
        }

        // Forced to success whether or not a peer is found, so the base handleResp counts the task
        // as completed afterwards.
        mIsRespSuccess = true;
        mStatusCode = CommonStatusCode.MMI_ERRCODE_SUCCESS;

        if (dst == null) {
            // No AWS peer found
            gLogger.d(TAG, "partner not existing");
            // 0xFF for both type and id tells the listener that no peer exists.
            gLorvevelCommonListenerMgr.notifyAvailableDstId((byte) 0xFF, (byte) 0xFF);
            return;
        }
        gLogger.d(TAG, "awsPeerDst= " + Converter.byte2HexStr(dst.Id));
        gLorvevelCommonListenerMgr.notifyAvailableDstId(dst.Type, dst.Id);
    }
}
