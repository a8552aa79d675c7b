/*
 * Makes sure the write-back subset list in the shared PEQ data names the coef target NV key, then
 * writes that list to the audio path target NV key. genCmd does the check and any append before
 * building the packet. The parser completes on status 0 and flags an error otherwise.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class PeqStageUpdatePeqSubset extends PeqStage {

    public PeqStageUpdatePeqSubset(LorvevelPeqMgr mgr) {
        super(mgr);
        mRaceId = 0xA01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        byte[] writeback = gMgrPeqData.getWriteBackPeqSubsetContent();
        String temp = Converter.bytes2HexStrWithoutSeparator(writeback);
        String coefKey = Converter.bytes2HexStrWithoutSeparator(gMgrPeqData.getPeqCoefTargetNvKey());
        // Presence is tested by searching for the key's hex string, without separators, within the
        // hex string of the whole list.
        if (temp.contains(coefKey)) {
            gLogger.d(TAG, "target subset existing: " + coefKey);
            gMgrPeqData.setWriteBackPeqSubsetContent(writeback);
        } else {
            gLogger.d(TAG, "append target subset to write back");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The first two bytes hold the set count. With a count of 2, the list is rewritten in
            // place with 3 before the key bytes are appended.
            int oldNum = Converter.bytesToU16(writeback[1], writeback[0]);
            int newNum = oldNum + 1;
            gLogger.d(TAG, "number of sets: " + newNum);
            byte[] temp1 = Converter.shortToBytes((short) newNum);
            writeback[0] = temp1[0];
            writeback[1] = temp1[1];
            try {
                buffer.write(writeback);
                byte[] idEntry = new byte[] {};
                buffer.write(idEntry);
                byte[] key = gMgrPeqData.getPeqCoefTargetNvKey();
                buffer.write(key);
            } catch (Exception e) {
                gLogger.e(e);
            }
            // Reassigned so the packet below carries the extended list, the same bytes just stored
            // back into the shared data.
            writeback = buffer.toByteArray();
            gMgrPeqData.setWriteBackPeqSubsetContent(buffer.toByteArray());
        }
        return genWriteNvKeyPacket(gMgrPeqData.getAudioPathTargetNvKey(), writeback);
    }

    @Override
    final void parsePayloadAndCheckCompeted(int id, byte[] payload, byte status, int type) {
        if (status == 0) {
            mIsCompleted = true;
        } else {
            mIsError = true;
        }
    }
}
