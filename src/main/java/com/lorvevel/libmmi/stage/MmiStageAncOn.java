/*
 * Builds the request that turns noise cancellation or pass-through on, sharing race id 0x0E06 with
 * the off command but using sub-command 0x0A, and routes the reply status to the matching
 * listener. genRacePackets queues one packet keyed by TAG, and parsePayloadAndCheckCompeted later
 * looks that packet up to set its status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.io.ByteArrayOutputStream;

public class MmiStageAncOn extends MmiStage {

    private byte mFilter = -1;
    private byte mMode = 0;

    /**
     * The mode and sync bytes are sent only when the four-argument constructor sets these flags;
     * the one-argument constructor leaves both flags false.
     */
    private byte mSyncMode = -1;
    private boolean mHasModeParam = false;
    private boolean mHasSyncModeParam = false;


    public MmiStageAncOn(LorvevelMmiMgr mgr, byte filter, byte mode, byte syncScheme) {
        super(mgr);
        mHasModeParam = true;
        mHasSyncModeParam = true;
        mFilter = filter;
        mMode = mode;
        mSyncMode = syncScheme;

        mRaceId = 0x0E06;
        mRaceRespType = RaceType.RESPONSE;
    }

    public MmiStageAncOn(LorvevelMmiMgr mgr, byte filter) {
        super(mgr);
        mFilter = filter;

        mRaceId = 0x0E06;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {

        ByteArrayOutputStream payloadBaos = new ByteArrayOutputStream();
        payloadBaos.write((byte) 0);
        payloadBaos.write((byte) 0x0A);
        payloadBaos.write(mFilter);

        if (mHasModeParam) {
            payloadBaos.write(mMode);
        }

        // Example: filter 1, mode 0 and sync -1 give {0x00, 0x0A, 0x01, 0x00}. Sync 3 adds a fifth
        // byte 0x03. The short constructor sends only {0x00, 0x0A, filter}.
        if (mHasSyncModeParam) {
            if (mSyncMode != -1) {
                payloadBaos.write(mSyncMode);
            }
        }

        byte[] payload = payloadBaos.toByteArray();

        RacePacket pkt = new RacePacket(
                RaceType.CMD_NEED_RESP,
                mRaceId,
                payload);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceRespType) {

        byte subId = payload[7];

        RacePacket pkt = mCmdPacketMap.get(TAG);

        // A reply whose byte at index 7 is not 0x0A fails the stage with status code -1 and makes
        // no listener call.
        if (subId != 0x0A) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        gLogger.d(TAG, "MmiStageAncOn resp status: " + status);

        // filter values from 5 upwards select pass-through
        if (mFilter >= 5) {
            gLorvevelMmiListenerMgr.notifyPassThrough(status);
        }
        else {
            gLorvevelMmiListenerMgr.notifyAncTurnOn(status);
        }

        // Listeners have already been told the status; only status 0 marks the packet Success.
        if (status == 0x00) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        }
        else {
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
