/*
 * Requests ear-canal compensation status and reports three one-byte values from the reply to
 * listeners. The six-byte request carries mMode and mSubMode. A reply counts only if it has the
 * same race ID, at least 18 bytes and mSubMode at index 10; success then depends on status_code.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageGetEarCompensationStatus extends AncStage {
    /**
     * Both fields stay fixed at 2 and are only read, so every request from this stage is the same.
     */
    private int mMode = 0x2;
    private int mSubMode = 0x2;

    public AncStageGetEarCompensationStatus(LorvevelAncMgr mgr) {
        super(mgr);
        TAG = "AncStageGetEarCompensationStatus";
        mRaceId = 0x0e16;
        // Replies to this command are expected as indications rather than plain responses.
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        byte[] rawData = new byte[] {(byte) mMode, 0x03,
                                     (byte) 0x00, (byte) mSubMode,
                                     (byte) 0x00, (byte) (0x01)};

        RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, rawData);

        mCmdPacketQueue.offer(cmdPkt_0);
        mCmdPacketMap.put(TAG, cmdPkt_0);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPayload));
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        // Eighteen bytes are needed so indices 15 to 17 can be read. Shorter or unrelated replies
        // are ignored with no status change.
        if (respRaceId != mRaceId || respPayload.length < 18) {
            return;
        }

        if (respPayload[10] != mSubMode) {
            return;
        }

        if (status_code == 0x00) {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;

            // The three values are passed as raw signed bytes, so 0xF0 arrives as -16.
            byte finalBalanceBar = respPayload[15];
            byte externalGain = respPayload[16];
            byte currentFilterLevel = respPayload[17];
            gLorvevelAncListenerMgr.notifyEarCanalCompensationStatus(finalBalanceBar, externalGain, currentFilterLevel);
        } else {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
