/*
 * Sends the type-3 environment detection info request under race ID 0x0e18 and parses the reply
 * into an EnvironmentDetectionInfo. The packet is stored under TAG so the parser can find it.
 * Mismatched or short replies record status -1 and NotSend. Listeners get the info only when
 * status_code is zero, although it is decoded first.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageGetEnvironmentDetectionInfo1562 extends AncStage {
    private int mType = 0x3;

    public AncStageGetEnvironmentDetectionInfo1562(LorvevelAncMgr mgr) {
        super(mgr);
        TAG = "AncStageGetEnvironmentDetectionInfo1562";
        mRaceId = 0x0e18;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // The request body is only the type byte, and the parser expects it back at index 7.
        byte[] rawData = new byte[] {(byte) mType};

        RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, rawData);

        mCmdPacketQueue.offer(cmdPkt_0);
        mCmdPacketMap.put(TAG, cmdPkt_0);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(respPayload));
        RacePacket cmdPkt = mCmdPacketMap.get(TAG);
        // Indices up to 16 are read below, so the reply must have at least 17 bytes.
        if (respRaceId != mRaceId || respPayload.length < 17) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        if (respPayload[7] != mType) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // Each reading is a signed 16-bit value scaled by 1/100. For example, raw 1250 gives 12.5,
        // and anything over 32767 becomes negative.
        double environmentDbSpl = Converter.bytesToShort(respPayload[9], respPayload[8]) / 100.0;
        double envirFrameCntRatioAvg = Converter.bytesToShort(respPayload[11], respPayload[10]) / 100.0;
        // Byte 12 is the frame index. The two counters come from bytes 13–14 and 15–16 without
        // scaling.
        byte realFrameIndex = respPayload[12];
        short frameCntA = Converter.bytesToShort(respPayload[14], respPayload[13]);
        short frameCntB = Converter.bytesToShort(respPayload[16], respPayload[15]);

        EnvironmentDetectionInfo info = new EnvironmentDetectionInfo(realFrameIndex, environmentDbSpl, envirFrameCntRatioAvg, frameCntA, frameCntB);

        // On a nonzero status the packet is marked NotSend, while the success flag and status code
        // keep their previous values.
        if (status_code == 0x00) {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            gLorvevelAncListenerMgr.notifyEnvironmentDetectionInfo(info);
        } else {
            cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
