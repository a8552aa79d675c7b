/*
 * Queries the pairing mode state with command 0x2C86 and passes the single state byte to the
 * listener manager. The same id is used by the link-history stage, so isExpectedResp keeps only
 * replies whose type byte is 0x02 and whose module bytes are 0x03 0x00.
 * parsePayloadAndCheckCompeted then marks the packet stored under TAG as Success or NotSend.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetPairingModeState extends MmiStage {
    /**
     * Compared only against content[8]; content[9] must be zero for the reply to match.
     */
    final short MODULE_ID = 0x0003;
    final byte TYPE = 0x02;

    {
        TAG = "MmiStageGetPairingModeState";
        mRaceId = 0x2C86;
        mRaceRespType = RaceType.RESPONSE;
    }

    public MmiStageGetPairingModeState(LorvevelMmiMgr mgr) {
        super(mgr);
    }

    @Override
    public final void genRacePackets() {
        byte[] reserved = new byte[]{};
        // The request carries an empty payload; the module is identified only in the reply.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, reserved);
        this.mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final boolean isExpectedResp(int raceId, int raceRespType, byte[] content) {
        // At least 10 bytes are needed to read the type and module bytes at indexes 7, 8 and 9.
        if (raceRespType == this.mRaceRespType && raceId == this.mRaceId && content.length >= 10) {
            //payLoad Check
            if (content[7] != TYPE) {

                return false;
            }
            // A module byte of 0x01 belongs to the link-history reply, so it is rejected here.
            if (content[8] != MODULE_ID || content[9] != 0x00) {
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int racerespType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket trackingPacket = mCmdPacketMap.get(TAG);

        if (status == 0) {
            int payloadIdx = 10;
            // The state is the single byte at index 10, right after the module bytes, and is
            // passed on without interpretation.
            byte paringState = payload[payloadIdx++];

            trackingPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            this.mIsRespSuccess = true;
            // Success and mIsRespSuccess are set before the listener is notified.
            gLorvevelMmiListenerMgr.notifyPairingModeState(paringState);
            return;
        }

        // A nonzero status marks the packet NotSend, and no state is reported.
        trackingPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);

    }
}
