/*
 * Reads the link history with command 0x2C86 and reports the number of records and their raw bytes
 * to the listener manager. The shared id is also used by the pairing-state stage, so
 * isExpectedResp accepts a reply only when its type byte is 0x02 and its module bytes are 0x01
 * 0x00. parsePayloadAndCheckCompeted then marks the packet stored under TAG.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MmiStageGetLinkHistory extends MmiStage {
    /**
     * Only the low byte is compared, at content[8]; content[9] must be zero.
     */
    final short MODULE_ID = 0x0001;
    final byte TYPE = 0x02;

    {
        TAG = "MmiStageGetLinkHistory";
        mRaceId = 0x2C86;
        mRaceRespType = RaceType.RESPONSE;
    }

    public MmiStageGetLinkHistory(LorvevelMmiMgr mgr) {
        super(mgr);
    }

    @Override
    public final void genRacePackets() {
        // The command is sent with an empty payload.
        byte[] reserved = new byte[]{};
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, reserved);
        this.mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final boolean isExpectedResp(int raceId, int raceRespType, byte[] content) {
        // Needs at least 10 bytes so that content[7] through content[9] can be read.
        if (raceRespType == this.mRaceRespType && raceId == this.mRaceId && content.length >= 10) {
            //payLoad Check
            if (content[7] != TYPE) {

                return false;
            }
            // The module bytes tell this reply apart from other 0x2C86 replies, such as the
            // pairing state, whose module id is 0x0003.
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
            // The record count is a signed byte at index 10; values above 127 read as negative, so
            // the loop runs zero times.
            byte historyCount = payload[payloadIdx++];
            List<byte[]> historyRecords = new LinkedList<>();

            // each history record is 37 bytes
            for (int i = 0; i < historyCount; i++) {
                int size = 37;
                // Record i covers bytes 11 + 37·i up to 11 + 37·(i+1); with two records, bytes
                // 11–47 and 48–84. copyOfRange pads with zeros when a record runs past the end.
                historyRecords.add(Arrays.copyOfRange(payload, payloadIdx, payloadIdx + size));
                payloadIdx += size;
            }

            // Success is set before the listener call, and a nonzero status marks NotSend without
            // notifying.
            trackingPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            this.mIsRespSuccess = true;
            gLorvevelMmiListenerMgr.notifyLinkHistory(historyCount, historyRecords);

            return;
        }

        trackingPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);

    }
}
