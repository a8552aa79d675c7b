/*
 * Queries the ANC status for module 5 and passes the reported status and level to listeners. The
 * request payload is only the two-byte module ID. The parser drops replies whose race ID, byte 8
 * or module ID do not match, then sets the packet status and notifies.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageGetAncStatus extends AncStage {
    final short MODULE_ID = 0x5;

    public AncStageGetAncStatus(LorvevelAncMgr mgr) {
        super(mgr);
        mRaceId = 0x0901;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] rawData;

        // The parser rebuilds this value from reply bytes 7 and 6 and compares it with MODULE_ID.
        rawData = Converter.shortToBytes(MODULE_ID);
        RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, rawData);

        mCmdPacketQueue.offer(cmdPkt_0);
        mCmdPacketMap.put(TAG, cmdPkt_0);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPayload));
        // A nonzero byte 8 makes the reply ignored without touching the packet.
        if (respRaceId != mRaceId || respPayload[8] != 0) {
            return;
        }

        short mid = Converter.bytesToShort(respPayload[7], respPayload[6]);
        gLogger.d(TAG, "module id = " + mid);
        if (mid != MODULE_ID) {
            return;
        }
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        if (status_code == 0x00) {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

        // Listeners are notified even when status_code is nonzero. Byte 9 is the status. A reply
        // of 12 or more bytes carries a level in bytes 10 and 11; otherwise 100 is reported.
        byte ancStatus = respPayload[9];
        if(respPayload.length >= 12) {
            short level = Converter.bytesToShort(respPayload[11], respPayload[10]);
            gLorvevelAncListenerMgr.notifyAncStatus(ancStatus, level);
        } else {
            gLorvevelAncListenerMgr.notifyAncStatus(ancStatus, (short) 100);
        }
    }
}
