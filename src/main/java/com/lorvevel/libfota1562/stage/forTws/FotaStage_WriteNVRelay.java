package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.cmd.RaceCmdWriteNv;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * For TWS case. Relay a command to Agent to write NV.
 * Note: Relay command has two layers, the first wraps the 2nd layer in payload.
 */
public class FotaStage_WriteNVRelay extends FotaStage {

    private int mNvKey;
    private byte[] mNvValue;

    public FotaStage_WriteNVRelay(Lorvevel1562FotaMgr Lorvevel1562FotaMgr, int nvKey, byte[] nvValue) {
        super(Lorvevel1562FotaMgr);

        TAG = "WriteNVRelay";

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;

        // For relay command
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;

        mNvKey = nvKey;
        // The array is stored by reference, so changes the caller makes before genRacePackets
        // reach the sent value.
        mNvValue = nvValue;
    }

    @Override
    public final void genRacePackets() {
        RacePacket cmd = new RaceCmdWriteNv(mNvKey, mNvValue);

        placeCmd(cmd);
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {

        // The inner write command travels in the payload of the outer packet and is never queued
        // alone.
        RacePacket pkt = createWrappedRelayPacket(cmd);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }
}
