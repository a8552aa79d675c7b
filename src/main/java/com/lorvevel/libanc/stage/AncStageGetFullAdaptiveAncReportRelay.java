/*
 * Partner-side variant of the report request. The 0x0e26 command is wrapped for relay and sent
 * under race ID 0x0d01, expecting an indication. The reply is parsed the same way, checking the
 * inner ID. Listeners get byte 6 and the two report ID bytes, and nothing in that notification
 * says which side answered.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AncStageGetFullAdaptiveAncReportRelay extends AncStage {
protected byte mType = 0x0e;
protected AgentPartnerEnum mRole;

public AncStageGetFullAdaptiveAncReportRelay(LorvevelAncMgr mgr) {
    super(mgr);
    TAG = "AncStageGetFullAdaptiveAncReportRelay";
    mRaceId = 0x0d01;
    mRaceRespType = RaceType.INDICATION;
    mRelayRaceId = 0x0e26;
    mRelayRaceRespType = RaceType.RESPONSE;
    mIsRelay = true;
    mRole = AgentPartnerEnum.PARTNER;
}

@Override
public final void genRacePackets() {
    // The payload is the same four bytes as the direct request: 0x00, mType, 0x00, 0x00.
    byte[] rawData = new byte[] {0x00, mType, 0x00, 0x00};

    RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, rawData);

    // The wrapped packet replaces the inner one, so TAG maps to the packet that is actually sent.
    cmdPkt_0 = createWrappedRelayPacket(cmdPkt_0);

    mCmdPacketQueue.offer(cmdPkt_0);
    mCmdPacketMap.put(TAG, cmdPkt_0);
}

@Override
public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
    gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPayload));
    RacePacket cmdPkt = mCmdPacketMap.get(TAG);
    // The comparison uses the inner ID 0x0e26, not mRaceId.
    if (respRaceId != 0x0e26 || respPayload.length < 12) {
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    if (respPayload[6] != 0x00 || respPayload[7] != mType) {
        mIsRespSuccess = false;
        mStatusCode = -1;
        cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        return;
    }

    // Report ID bytes 8 and 9 are copied raw, and byte 6 is zero after the check above.
    byte[] reportId = {respPayload[8], respPayload[9]};

    cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
    mIsRespSuccess = true;
    mStatusCode = 0;
    // Listeners are notified only after the packet is marked Success.
    gLorvevelAncListenerMgr.notifyFullAdaptiveAncReport(respPayload[6], reportId);
}
}
