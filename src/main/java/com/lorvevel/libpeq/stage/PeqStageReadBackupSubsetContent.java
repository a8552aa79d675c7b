/*
 * Reads the backup audio-content NV key from the device and stores its subset content in the
 * shared PEQ data. When the device returns only zeros, it stores a default built from the coef
 * target key instead. genCmd builds the read request, and parsePayloadAndCheckCompeted parses the
 * reply, marks the stage completed and fires OnLoadBackupPeqSubContent.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.NvKeyId;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PeqStageReadBackupSubsetContent extends PeqStage {

    public PeqStageReadBackupSubsetContent(LorvevelPeqMgr mgr) {
        super(mgr);
        TAG = "PeqStageReadBackupSubsetContent";
        mRaceId = 0xA00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        RacePacket ret = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        // The request payload is the two-byte NV key ID followed by a two-byte size field of 1000,
        // both from Converter.shortToBytes.
        byte[] startAddr = Converter.shortToBytes((short) NvKeyId.NV_BACKUP_AUDIO_CONTENT);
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
        try {
            // The data length comes from reply bytes 6 and 7, and the data starts at offset 8. If
            // the reply is shorter than 8 plus that length, arraycopy throws, the catch below logs
            // it, and the stage is not completed.
            int payloadLength = Converter.bytesToU16(payload[7], payload[6]);
            byte[] subCon = new byte[payloadLength];
            System.arraycopy(payload, 8, subCon, 0, payloadLength);
            boolean noDefualtPEQ = true;
            // One nonzero byte is enough to keep the device content; a zero length or all-zero
            // data falls through to the default below.
            for (int i = 0; i < subCon.length; ++i) {
                if (subCon[i] != 0x0) {
                    gMgrPeqData.setBackupPeqSubsetContent(subCon);
                    noDefualtPEQ = false;
                    break;
                }
            }
            if (noDefualtPEQ) {
                gLogger.d(TAG, "no default peq subset");
                // Both leading arrays are empty, so the stored default holds only the coef target
                // key bytes.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try {
                    byte[] setNumber = new byte[] {};
                    buffer.write(setNumber);
                    byte[] idEntry = new byte[] {};
                    buffer.write(idEntry);
                    byte[] key = gMgrPeqData.getPeqCoefTargetNvKey();
                    buffer.write(key);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                gMgrPeqData.setBackupPeqSubsetContent(buffer.toByteArray());
            }
            mIsCompleted = true;
            gLorvevelPeqListenerMgr.OnLoadBackupPeqSubContent();
        } catch (Exception e) {
            gLogger.e(e);
        }
    }
}
