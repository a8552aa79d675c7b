/*
 * Takes a RACE command frame supplied by the caller, splits it in the constructor, and rebuilds a
 * packet from the parts in genRacePackets. The raw reply payload is forwarded to listeners only
 * when the reply carries the same id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/**
 *
 * <pre>
 *     desc    : Stage for public api\n<br>
 *          Send a custom RACE command to the device and get the response
 *
 * </pre>
 */
public class MmiStageCommon extends MmiStage {

    private byte[] mPayload;
    private byte mCmdType;

    /**
     * <pre>
     *      desc: Constructor
     *
     *      </pre>
     */
    public MmiStageCommon(final LorvevelMmiMgr mgr, final byte[] sendPacket, final byte type) {
        super(mgr);
        // The id comes from bytes 5 and 4 and the type from byte 1. The frame must be at least 6
        // bytes long, or the array size below is negative and construction throws.
        mRaceId = Converter.bytesToU16(sendPacket[5], sendPacket[4]);
        mCmdType = sendPacket[1];
        mRaceRespType = type;

        // Everything after the 6-byte header becomes payload; for example, a 9-byte frame gives a
        // 3-byte payload.
        mPayload = new byte[sendPacket.length-6];
        System.arraycopy(sendPacket, 6, mPayload, 0, mPayload.length);
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(mCmdType, mRaceId, mPayload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte statusCode, final int raceType) {
        gLogger.d(TAG, "MmiStageCommon resp: " + Converter.byte2HexStr(payload));
        // A reply with another id is logged and otherwise ignored. A matching reply is always
        // recorded as success, whatever statusCode holds.
        if (mRaceId != raceId) {
            return;
        }
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
        gLorvevelMmiListenerMgr.notifyCustomResp(payload);
    }
}
