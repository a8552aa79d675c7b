/*
 * Reads the UI detail-settings NV key and records in the shared PEQ data whether LDAC is
 * supported, using the first data byte of the reply as the flag.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.NvKeyId;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

public class PeqStageReadUiSupportLDAC extends PeqStage {

    public PeqStageReadUiSupportLDAC(LorvevelPeqMgr mgr) {
        super(mgr);
        TAG = "PeqStageReadUiSupportLDAC";
        mRaceId = 0xA00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        RacePacket ret = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        // Same request layout as the other NV reads: a two-byte key ID, then a two-byte size of
        // 1000.
        byte[] startAddr = Converter.shortToBytes((short) NvKeyId.UI_DETAIL_SETTINGS);
        byte[] size = Converter.shortToBytes((short) 1000);
        byte[] payload = new byte[]{
                startAddr[0],
                startAddr[1],
                size[0],
                size[1],
        };
        ret.setPayload(payload);
        return ret;
    }

    @Override
    protected final void parsePayloadAndCheckCompeted(int id, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "rx packet: " + Converter.byte2HexStr(payload));
        boolean isSupportLDAC = false;
        try {
            int payloadLength = Converter.bytesToU16(payload[7], payload[6]);
            // Support is true only when the reply carries at least one data byte and the byte at
            // offset 8 equals 1; a length of 0, for example, leaves it false.
            if (payloadLength > 0) {
                if (payload[8] == 0x1) {
                    isSupportLDAC = true;
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        // Runs even when parsing throws, so a malformed reply stores false and still completes the
        // stage.
        gMgrPeqData.setIsSupportLDAC(isSupportLDAC);
        mIsCompleted = true;
    }
}
