/*
 * Requests A2DP information with a command that has no payload, then hands the whole reply
 * payload, wrapped in an A2dpInfo, to listeners.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libutils.Converter;

/**
 *
 * <pre>
 *     desc    : Stage to get A2DP information
 *
 * </pre>
 */
public class MmiStageGetA2dpInfo extends MmiStage {

    /**
     * <pre>
     *      desc: Constructor
     *
     *      </pre>
     */
    public MmiStageGetA2dpInfo(final LorvevelMmiMgr mgr) {
        super(mgr);
        // TAG is overwritten here, so this string is the key both methods use in mCmdPacketMap.
        TAG = "MmiStageGetA2dpInfo";
        mRaceId = 3279;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte statusCode, final int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        // The literal equals mRaceId. A reply with any other id is only logged, and a match counts
        // as success without reading statusCode.
        if (raceId != 3279) {
            return;
        }

        mStatusCode = 0;
        mIsRespSuccess = true;
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        gLorvevelMmiListenerMgr.notifyA2dpInfo(new A2dpInfo(payload));
    }
}
