/*
 * Builds one race 0x0E06 command from a gain byte and a per-rate coefficient map given at
 * construction. The reply payload is ignored: status 0 completes the stage and any other status
 * marks an error.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.constant.Rate;
import com.lorvevel.libpeq.model.CoefParamStruct;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Applies PEQ coefficients at once, without saving them, through the DSP real-time command
 * (0x0E06, as the ANC stages use it): PEQ module id 0 (the module id of the PEQ group index in
 * 0x0900 / 0x0901), the gain byte, then the coefficients in the form the save stage writes (rate
 * count, two padding bytes, one CoefParamStruct per rate).
 */
public class PeqStageRealTimeUpdate extends PeqStage {
    private final byte mGain;
    private final Map<Rate, CoefParamStruct> mRateCoefParamStructMap;

    public PeqStageRealTimeUpdate(LorvevelPeqMgr mgr, byte gain, Map<Rate, CoefParamStruct> rateCoefParamStructMap) {
        super(mgr);
        mGain = gain;
        mRateCoefParamStructMap = rateCoefParamStructMap;
        mRaceId = 0x0E06;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Payload indices 0 and 1 are zero and the gain sits at index 2. With a two-rate map the
        // header is 00 00 gain 02 00 00 00, seven bytes before the structs.
        out.write(0x00);
        out.write(0x00);
        out.write(mGain);
        // The count goes out low byte first through shortToBytes; a map larger than 65535 entries
        // keeps only the low 16 bits.
        out.write(Converter.shortToBytes((short) mRateCoefParamStructMap.size()), 0, 2);
        out.write(0x00);
        out.write(0x00);
        // The structs are written in the map's iteration order, so the Map implementation the
        // caller passes decides their order.
        for (CoefParamStruct struct : mRateCoefParamStructMap.values()) {
            byte[] raw = struct.getRaw();
            out.write(raw, 0, raw.length);
        }
        return new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, out.toByteArray());
    }

    @Override
    final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        if (status == 0) {
            mIsCompleted = true;
        } else {
            mIsError = true;
        }
    }
}
