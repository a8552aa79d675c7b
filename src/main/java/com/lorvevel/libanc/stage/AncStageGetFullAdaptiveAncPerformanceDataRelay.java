/*
 * Performs the same performance data fetch, but for the partner side. The 0x0e26 command is
 * wrapped in a relay packet and sent under race ID 0x0d01. The parser checks the inner ID 0x0e26
 * rather than mRaceId, validates ID, type, sequence and length, and forwards the data tagged
 * PARTNER.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AncStageGetFullAdaptiveAncPerformanceDataRelay extends AncStage {
protected byte mID = 0x0f;
protected byte mDataType;
protected byte mSeqNum;
protected AgentPartnerEnum mRole;

public AncStageGetFullAdaptiveAncPerformanceDataRelay(LorvevelAncMgr mgr, byte dataType, byte seqNum) {
    super(mgr);
    TAG = "AncStageGetFullAdaptiveAncPerformanceDataRelay";
    // mRaceId and mRaceRespType describe the outer relay packet, and mRelayRaceId with its
    // response type describe the inner command.
    mRaceId = 0x0d01;
    mRaceRespType = RaceType.INDICATION;
    mRole = AgentPartnerEnum.PARTNER;
    mRelayRaceId = 0x0e26;
    mRelayRaceRespType = RaceType.RESPONSE;
    // Setting this flag makes the notification below report PARTNER.
    mIsRelay = true;

    mDataType = dataType;
    mSeqNum = seqNum;
}

@Override
public final void genRacePackets() {
    byte[] rawData = new byte[] {0x00, mID, 0x02, 0x00, mDataType, mSeqNum};

    // The inner packet uses the relayed ID. The wrapped result is what gets queued and stored
    // under TAG, and that is the packet whose status the parser sets.
    RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, rawData);

    cmdPkt_0 = createWrappedRelayPacket(cmdPkt_0);

    mCmdPacketQueue.offer(cmdPkt_0);
    mCmdPacketMap.put(TAG, cmdPkt_0);
}

@Override
public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
    gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPayload));
    RacePacket cmdPkt = mCmdPacketMap.get(TAG);
    // The relayed reply is expected with the inner race ID and at least 12 bytes.
    if (respRaceId != 0x0e26 || respPayload.length < 12) {
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    // Index 7 must hold mID, and indices 10 and 11 must repeat the requested type and sequence
    // number.
    if (respPayload[7] != mID || respPayload[10] != mDataType || respPayload[11] != mSeqNum) {
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    // A 16-byte reply allows dataLen 1 to 6; a value of 0 or 7 fails with status -1.
    int dataLen = Converter.bytesToU16(respPayload[9], respPayload[8]);
    if (dataLen == 0 || dataLen > respPayload.length - 10) {
        gLogger.d(TAG, "data_len = " + dataLen);
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
    mIsRespSuccess = true;
    mStatusCode = 0;
    byte[] data = new byte[dataLen];
    // The copied data starts at index 10, so it includes the type and sequence bytes already
    // matched.
    System.arraycopy(respPayload, 10, data, 0, dataLen);
    gLorvevelAncListenerMgr.notifyFullAdaptiveAncPerformanceData(mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT, mSeqNum, data);
}
}
