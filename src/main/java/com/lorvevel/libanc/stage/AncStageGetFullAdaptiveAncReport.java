/*
 * Requests the full adaptive ANC report and passes the reply's byte 6 and a two-byte report ID to
 * listeners. A reply with another race ID, fewer than 12 bytes, or the wrong bytes at indices 6
 * and 7 records status -1 and NotSend.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageGetFullAdaptiveAncReport extends AncStage {
protected byte mType = 0x0e;

public AncStageGetFullAdaptiveAncReport(LorvevelAncMgr mgr) {
    super(mgr);
    TAG = "AncStageGetFullAdaptiveAncReport";
    mRaceId = 0x0e26;
    mRaceRespType = RaceType.RESPONSE;
}

@Override
public final void genRacePackets() {
    // The four-byte request is 0x00, mType, then two zero bytes.
    byte[] rawData = new byte[] {0x00, mType, 0x00, 0x00};

    RacePacket cmdPkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, rawData);

    mCmdPacketQueue.offer(cmdPkt);
    mCmdPacketMap.put(TAG, cmdPkt);
}

@Override
public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
    gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPayload));
    RacePacket cmdPkt = mCmdPacketMap.get(TAG);
    if (respRaceId != 0x0e26 || respPayload.length < 12) {
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    // Byte 6 must be 0x00 here, so the first value passed to listeners below is always zero.
    if (respPayload[6] != 0x00 || respPayload[7] != mType) {
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    // Bytes 8 and 9 are copied in order, with no conversion.
    byte[] reportId = {respPayload[8], respPayload[9]};

    // status_code is not checked, so passing the two checks is enough for Success.
    cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
    mIsRespSuccess = true;
    mStatusCode = 0;
    gLorvevelAncListenerMgr.notifyFullAdaptiveAncReport(respPayload[6], reportId);
}
}
