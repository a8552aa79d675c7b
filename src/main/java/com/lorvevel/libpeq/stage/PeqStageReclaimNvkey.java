/*
 * Sends race 0x0A03 with a 2-byte little-endian size. The size is the length of a payload that
 * earlier stages left in gMgrPeqData, so those payloads must be set before this stage builds its
 * command. Status 0 completes and any other status is an error; the status is logged together with
 * the option.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

/**
 * Reclaims NV space (race 0x0A03) for the data the next stage writes; the option names that data.
 */
public class PeqStageReclaimNvkey extends PeqStage {

    /**
     * Selects which prepared payload's length getReclaimSize measures.
     */
    public enum Option {
        SaveCoef,
        SavePeqPath,
        SaveAudioPath,
        SaveUiData,
        SaveUiExtData
    }

    private final Option mOption;

    public PeqStageReclaimNvkey(LorvevelPeqMgr mgr, Option option) {
        super(mgr);
        mOption = option;
        mRaceId = 0x0A03;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        // The size is cut to 16 bits and sent low byte first, so 300 bytes go out as 2C 01.
        packet.setPayload(Converter.shortToBytes((short) getReclaimSize()));
        return packet;
    }

    private int getReclaimSize() {
        switch (mOption) {
            case SaveCoef:
                return gMgrPeqData.getSaveCoefPaload().length;
            case SavePeqPath:
                // PeqStageUpdatePeqSubset appends the coefficient key when the subset lacks it
                byte[] subset = gMgrPeqData.getWriteBackPeqSubsetContent();
                // The subset counts as holding the key when the key's hex text occurs in the
                // subset's hex text. Otherwise 2 bytes are added, so a 10-byte subset without the
                // key reclaims 12.
                String coefKey = Converter.bytes2HexStrWithoutSeparator(gMgrPeqData.getPeqCoefTargetNvKey());
                boolean hasKey = Converter.bytes2HexStrWithoutSeparator(subset).contains(coefKey);
                return subset.length + (hasKey ? 0 : 2);
            case SaveAudioPath:
                byte[] path = gMgrPeqData.getAudioPathWriteBackContent();
                // A missing audio path reclaims 0 bytes rather than throwing.
                return path == null ? 0 : path.length;
            case SaveUiData:
                return gMgrPeqData.getSavePeqUiDataPayload().length;
            // The default branch covers SaveUiExtData, the only option left.
            default:
                return gMgrPeqData.getSavePeqUiExtDataPayload().length;
        }
    }

    @Override
    final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, mOption + " reclaim status: " + status);
        if (status == 0x00) {
            mIsCompleted = true;
        } else {
            mIsError = true;
        }
    }
}
