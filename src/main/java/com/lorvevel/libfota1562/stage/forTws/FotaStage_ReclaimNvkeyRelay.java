package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

/**
 * For TWS case. Relay a command to Agent to reclaim NV key space.
 * Note: Relay command has two layers, the first wraps the 2nd layer in payload.
 */
public class FotaStage_ReclaimNvkeyRelay extends FotaStage {

    /**
     * Being a short, this is limited to 32767; it is sent without a range check.
     */
    private short mReclaimSize;

    public FotaStage_ReclaimNvkeyRelay(Lorvevel1562FotaMgr Lorvevel1562FotaMgr, short reclaimSize) {
        super(Lorvevel1562FotaMgr);

        TAG = "ReclaimNvkeyRelay";

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;

        // For relay command
        mRelayRaceId = 0x0A03;
        mRelayRaceRespType = RaceType.RESPONSE;
        // The outer layer uses mRaceId and mRaceRespType; the inner layer uses the relay id and
        // type.
        mIsRelay = true;

        mReclaimSize = reclaimSize;
    }

    @Override
    public final void genRacePackets() {

        // 2nd layer payload: reclaim size as 2 bytes
        byte[] payload = Converter.shortToBytes(mReclaimSize);

        // Inner packet, wrapped by placeCmd.
        RacePacket cmd = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId);

        // Always two bytes, in the byte order Converter.shortToBytes uses.
        cmd.setPayload(payload);

        placeCmd(cmd);
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {

        // Only the outer packet, which carries cmd in its payload, is queued; cmd itself is never
        // sent alone.
        RacePacket pkt = createWrappedRelayPacket(cmd);

        mCmdPacketQueue.offer(pkt);
        // The map is keyed by TAG, so a repeated placeCmd replaces the stored packet, while the
        // queue keeps every offered packet.
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] pkt, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        // This is the wrapped packet that placeCmd stored under TAG, not the inner one.
        RacePacket cmd = mCmdPacketMap.get(TAG);

        if (status == 0x00) {
            cmd.setPacketStatusEnum(PacketStatusEnum.Success);
            mStatusCode = 0;
        } else {
            cmd.setPacketStatusEnum(PacketStatusEnum.Error);
        }

        return cmd.getPacketStatusEnum();
    }
}
