/*
 * Fetches one chunk of full adaptive ANC performance data and forwards its bytes to listeners with
 * the sequence number. The caller picks the data type and sequence number. The parser accepts a
 * reply only if ID, type and sequence match and the declared length fits. Any failure records
 * status -1 and NotSend.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AncStageGetFullAdaptiveAncPerformanceData extends AncStage {
protected byte mID = 0x0f;
protected byte mDataType;
protected byte mSeqNum;
protected AgentPartnerEnum mRole;

public AncStageGetFullAdaptiveAncPerformanceData(LorvevelAncMgr mgr, byte dataType, byte seqNum) {
    super(mgr);
    TAG = "AncStageGetFullAdaptiveAncPerformanceData";
    mRaceId = 0x0e26;
    mRaceRespType = RaceType.RESPONSE;
    mRole = AgentPartnerEnum.AGENT;

    mDataType = dataType;
    mSeqNum = seqNum;
}

@Override
public final void genRacePackets() {
    // The request layout is 0x00, mID, 0x02, 0x00, data type, sequence number.
    byte[] rawData = new byte[] {0x00, mID, 0x02, 0x00, mDataType, mSeqNum};

    RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, rawData);

    mCmdPacketQueue.offer(cmdPkt_0);
    mCmdPacketMap.put(TAG, cmdPkt_0);
}

@Override
public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
    gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPayload));
    RacePacket cmdPkt = mCmdPacketMap.get(TAG);
    // Twelve bytes are needed so indices 10 and 11 can be compared with the type and sequence.
    if (respRaceId != 0x0e26 || respPayload.length < 12) {
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    if (respPayload[7] != mID || respPayload[10] != mDataType || respPayload[11] != mSeqNum) {
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    // The length is an unsigned 16-bit value from bytes 8 and 9 and must fit in what follows index
    // 10. For a 20-byte reply, dataLen may be 1 to 10.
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
    // The copy starts at index 10, so the data handed on begins with the type and sequence bytes
    // checked above.
    System.arraycopy(respPayload, 10, data, 0, dataLen);
    // mIsRelay is not set in this class. When it is false, listeners are told AGENT.
    gLorvevelAncListenerMgr.notifyFullAdaptiveAncPerformanceData(mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT, mSeqNum, data);
}
}
