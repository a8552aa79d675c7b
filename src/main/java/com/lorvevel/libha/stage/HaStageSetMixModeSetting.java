/*
 * Packs three stages of on/off, DRC and MFA flags and left/right gains into nine bytes under
 * config type 0x12, then checks the reply. The constructor does all the packing. genRacePackets
 * copies the block after mType and the config type, queues the packet and keeps it under TAG. The
 * response handler looks the packet up to mark it Success or NotSend.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeParameter;
import com.lorvevel.libutils.Converter;

public class HaStageSetMixModeSetting extends HaStage {
    final short CONFIG_TYPE = 0x12;

    private byte mType = 0x01;
    /**
     * Nine bytes, three per stage in argument order: a flag byte, the left gain, then the right
     * gain.
     */
    private byte[] mData;

    public HaStageSetMixModeSetting(LorvevelHaMgr mgr, LorvevelHaMixModeParameter stage1, LorvevelHaMixModeParameter stage2, LorvevelHaMixModeParameter stage3) {
        super(mgr);
        TAG = "HaStageSetMixModeSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        // Each of the three stage arguments is dereferenced below, so none may be null.
        LorvevelHaMixModeParameter[] stages = new LorvevelHaMixModeParameter[] { stage1, stage2, stage3 };
        mData = new byte[9];

        for(int i = 0; i < 3; i++) {
            if(i == 0) {
                //the first stage uses different bit positions for the DRC/MFA flags
                mData[i * 3] = 0x00;
                mData[i * 3] |= (byte)(stages[i].getOnOff() ? 0x01 : 0x00);
                // The first stage keeps on/off in bit 0 but puts the DRC and MFA flags in bits
                // 3–6, leaving bits 1–2 clear. With every flag set, its byte is 0x79.
                mData[i * 3] |= (byte)((stages[i].getLeftDrcOnOff() ? 0x01 : 0x00) << 3);
                mData[i * 3] |= (byte)((stages[i].getRightDrcOnOff() ? 0x01 : 0x00) << 4);
                mData[i * 3] |= (byte)((stages[i].getLeftMfaOnOff() ? 0x01 : 0x00) << 5);
                mData[i * 3] |= (byte)((stages[i].getRightMfaOnOff() ? 0x01 : 0x00) << 6);

                // Only the low eight bits of each gain are sent, so 300 becomes 0x2C.
                mData[i * 3 + 1] = (byte)(stages[i].getLeftGain() & 0xFF);
                mData[i * 3 + 2] = (byte)(stages[i].getRightGain() & 0xFF);
            }
            else {
                mData[i * 3] = 0x00;
                mData[i * 3] |= (byte)(stages[i].getOnOff() ? 0x01 : 0x00);
                // Later stages pack the same four flags into bits 1–4 instead, so with all flags
                // set the byte is 0x1F.
                mData[i * 3] |= (byte)((stages[i].getLeftDrcOnOff() ? 0x01 : 0x00) << 1);
                mData[i * 3] |= (byte)((stages[i].getRightDrcOnOff() ? 0x01 : 0x00) << 2);
                mData[i * 3] |= (byte)((stages[i].getLeftMfaOnOff() ? 0x01 : 0x00) << 3);
                mData[i * 3] |= (byte)((stages[i].getRightMfaOnOff() ? 0x01 : 0x00) << 4);

                mData[i * 3 + 1] = (byte)(stages[i].getLeftGain() & 0xFF);
                mData[i * 3 + 2] = (byte)(stages[i].getRightGain() & 0xFF);
            }
        }
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 18
        //9 bytes data 00 00 00 00 00 00 00 00 00
        byte[] data = new byte[12];
        data[0] = mType;
        data[1] = cmd[0];
        data[2] = cmd[1];
        // Copies the nine packed bytes to data[3..11] after the three header bytes, which gives a
        // twelve-byte payload.
        for(int i = 0; i < 9; i++) {
            data[i + 3] = mData[i];
        }

        //Gen Packet
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(this.TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        //Parse payload
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        if(raceId != mRaceId || payload.length < 9 ||
                payload[7] != mType || payload[8] != CONFIG_TYPE){
            //failed.
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        //success
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;

        byte side = payload[6];
        // The listener gets the packed nine-byte block as built, not decoded stages.
        gLorvevelHaListenerMgr.notifyHaMixModeSetting(side, mData);
    }
}
