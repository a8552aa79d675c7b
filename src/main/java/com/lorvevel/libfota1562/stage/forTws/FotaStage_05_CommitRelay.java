/*
 * Sends one relayed commit command to every queried recipient and tracks an ongoing commit through
 * the shared gIsDoingCommit flag. genRacePackets sets the flag after queuing; a failed reply
 * clears it, and status 21 also records a low-battery error. When no error is recorded,
 * isErrorOccurred starts the manager's response timer, and per its log message the stage waits for
 * a disconnect within that time.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class FotaStage_05_CommitRelay extends FotaStage {
    /**
     * Passed to the manager's response timer: 15 seconds.
     */
    final int mRspTimeoutMs = 15000;
    public FotaStage_05_CommitRelay(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "05_CommitRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.RESPONSE;
        mRelayRaceId = 7170;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Payload is a count byte then one recipient byte per entry, e.g. 02 r0 r1 for two
        // entries.
        baos.write(gRespQueryPartitionInfos.length);
        for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {
            baos.write(gRespQueryPartitionInfos[i].Recipient);
        }

        byte[] payload = baos.toByteArray();

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 7170, payload);
        placeCmd(packet);

        // Set only after the packet is queued; any non-success reply clears it again.
        gIsDoingCommit = true;
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {
        RacePacket finalCmd = createWrappedRelayPacket(cmd);
        mCmdPacketQueue.offer(finalCmd);
        mCmdPacketMap.put(TAG, finalCmd);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket cmdPacket = mCmdPacketMap.get(TAG);
        // 0, -48 and -47 succeed and leave gIsDoingCommit set.
        if (status == 0 || status == -48 || status == -47) {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
            gIsDoingCommit = false;

            // Only status 21 maps to an error code; other failures mark the packet Error but leave
            // mIsErrorOccurred false.
            if (status == 21) {
                mIsErrorOccurred = true;
                mErrorCode = FotaErrorEnum.BATTERY_LOW;
            }
        }
        return cmdPacket.getPacketStatusEnum();
    }

    @Override
    public final boolean isErrorOccurred() {
        // Each call made with no error recorded calls startRspTimer again.
        if (!mIsErrorOccurred) {
            gLogger.d(TAG, "wait for disconnected event with timeout 15 sec");
            mOtaMgr.startRspTimer(mRspTimeoutMs);
        }

        return super.isErrorOccurred();
    }
}
