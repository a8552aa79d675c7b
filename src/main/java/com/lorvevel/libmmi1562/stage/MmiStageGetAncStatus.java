/*
 * Queries the ANC state of module 5 and reports it to listeners. The request payload is the module
 * id as two bytes. The reply is read at fixed offsets: module id at 6 and 7, result at 8, state at
 * 9 and an optional value at 10 and 11. Listeners hear only when the result byte is 0 and the
 * module id matches.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/**
 *
 * <pre>
 *     desc    : Stage to get anc status
 *
 * </pre>
 */
public class MmiStageGetAncStatus extends MmiStage {
    final short MODULE_ID = 5;

    /**
     * <pre>
     *      desc: Constructor
     *
     *      </pre>
     */
    public MmiStageGetAncStatus(final LorvevelMmiMgr mgr) {
        super(mgr);
        mRaceId = 2305;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] racePayload = Converter.shortToBytes(MODULE_ID);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, racePayload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte statusCode, final int raceType) {
        gLogger.d(TAG, "MmiStageGetAncStatus resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        if (raceId != this.mRaceId) {
            return;
        }

        final int statusCodeIdx = 8;
        // The result byte inside the payload decides failure; the statusCode argument is not used.
        // The payload needs at least 10 bytes for indexes 8 and 9.
        if (payload[statusCodeIdx] != 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // convert module_id
        final int firstIdx = 6;
        final int secondIdx = 7;
        short moduleId = Converter.bytesToShort(payload[secondIdx], payload[firstIdx]);
        gLogger.d(TAG, "module id = " + moduleId);

        // A different module id ends handling and leaves the packet status unchanged.
        if (moduleId != MODULE_ID) {
            return;
        }

        mIsRespSuccess = true;
        mStatusCode = 0;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        final int ancStateIdx = 9;
        final int ancValueFirstIdx = 10;
        final int ancValueSecIdx = 11;
        byte ancState = payload[ancStateIdx];
        // This default is used when the reply stops before index 11. For example, an 11-byte
        // payload reports 100, while a 12-byte payload decodes the value from bytes 11 and 10.
        short ancValue = 100;

        if (payload.length >= ancValueSecIdx +1) {
            ancValue = Converter.bytesToShort(payload[ancValueSecIdx], payload[ancValueFirstIdx]);
            gLorvevelMmiListenerMgr.notifyAncStatus(ancState, ancValue);
        } else {
            gLorvevelMmiListenerMgr.notifyAncStatus(ancState, ancValue);
        }
    }
}
