/*
 * Reads NV key 0xF500 through genReadNvKeyPacket. If the reported data length is above 40, bytes
 * 28 through 47 are decoded as ASCII and passed to the listener as the model name. On that path
 * the stage also sets mIsRespSuccess and a zero status code and marks the packet Success.
 * Otherwise the packet is marked NotSend. The status argument is not consulted.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class FotaStage_00_GetModelName extends FotaStage {
    private int mNvKeyID = 0xF500;
    public FotaStage_00_GetModelName(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "00_GetModelName";
        this.mFotaStageIndex = FotaStageEnum.GetModelName;
    }

    @Override
    public final void genRacePackets() {
        // 0xF500 is above the short range, so the cast wraps it to a negative value. The 16 bits
        // are unchanged, so the two key bytes still come out as F5 and 00 in the order Converter
        // produces.
        byte[] keyID = Converter.shortToBytes((short)mNvKeyID);
        RacePacket p = genReadNvKeyPacket(keyID);
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(this.TAG, p);
    }

    /**
     * To Parse Response Payload
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceIdInt, byte[] resp, byte status, int raceType) {
        // The length is assembled from bytes 2 and 3 of the raw response. It must exceed 40 before
        // the name slice further down is read.
        short dataLength = Converter.bytesToShort(resp[3], resp[2]);
        gLogger.d(TAG, "resp length: " + dataLength);
        RacePacket p = mCmdPacketMap.get(TAG);

        if (dataLength > 40) {
            byte[] modeNameData = Arrays.copyOfRange(resp, 8, 28);
            // These are twenty bytes, offsets 28 through 47, since the end index is exclusive.
            byte[] modelNameByteAry = Arrays.copyOfRange(resp, 28, 48);
            String modelName = Converter.hexToAsciiString(modelNameByteAry);
            gLorvevelFotaListenerMgr.notifyModelName(modelName);
            mIsRespSuccess = true;
            mStatusCode = 0;
            p.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
