/*
 * Builds and handles the command that turns ANC on with a filter byte chosen by the caller,
 * optionally followed by a mode byte. genRacePackets queues one packet that expects a response and
 * stores it under TAG. After a reply, parsePayloadAndCheckCompeted retrieves that packet to record
 * success or failure. It also notifies listeners, choosing the pass-through or ANC-on callback
 * from the filter value.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.io.ByteArrayOutputStream;

/**
 *
 * <pre>
 *     desc    : Stage to switch anc on
 *
 * </pre>
 */
public class MmiStageAncOn extends MmiStage {

    private byte mFilter;
    private byte mMode;
    /**
     * Chooses the payload layout: false from the two-argument constructor gives 3 bytes, and true
     * from the three-argument one gives 4.
     */
    private boolean mHasModeParam;
    private byte syncMode= 1;

    /**
     * <pre>
     *      desc: Constructor
     *
     *      </pre>
     */
    public MmiStageAncOn(final LorvevelMmiMgr mgr, final byte infoFilter) {
        super(mgr);
        mHasModeParam = false ;
        mFilter = infoFilter;
        mRaceId = 3590;
        mRaceRespType = RaceType.RESPONSE;
    }

    /**
     * <pre>
     *      desc: Constructor
     *
     *      </pre>
     */
    public MmiStageAncOn(final LorvevelMmiMgr mgr, final byte infoFilter, final byte mode) {
        super(mgr);
        mHasModeParam = true;
        mFilter = infoFilter;
        mMode = mode;
        mRaceId = 3590;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // no meaning
        byte noDef =0;
        outputStream.write(noDef);//Reserved
        outputStream.write(mFilter);

        // For example, filter 9 with mode 2 gives 0, 9, 2, 1, and filter 9 without a mode gives 0,
        // 9, 1.
        if (mHasModeParam) {
            outputStream.write(mMode);
        }

        outputStream.write(syncMode);

        byte[] racePayload = outputStream.toByteArray();
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, racePayload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte statusCode, final int raceType) {
        // The payload must have an index 7. A reply whose byte there is not 10 is ignored
        // entirely, whatever filter was sent, and the packet status and stage fields stay
        // unchanged.
        byte respRaceId = payload[7];

        if (respRaceId == 10) {
            gLogger.d(TAG, "MmiStageAncOn resp status: " + statusCode);
        } else {
            return;
        }

        // filters 9, 10 and 11 are reported as pass-through
        switch (mFilter) {
            case 9:
            case 10:
            case 11:
                gLorvevelMmiListenerMgr.notifyPassThrough(statusCode);
                break;
            default:
                gLorvevelMmiListenerMgr.notifyAncTurnOn(statusCode);
                break;
        }

        RacePacket packet = mCmdPacketMap.get(TAG);
        // Only the packet status is set here; mIsRespSuccess and mStatusCode keep their earlier
        // values.
        if (statusCode == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
