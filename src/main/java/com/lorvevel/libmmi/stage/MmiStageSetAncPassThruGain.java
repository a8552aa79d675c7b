/*
 * Sets the ANC pass-through gain with race id 0x0E06 and reports the gain the device echoes back.
 * The command payload is 0x00, 0x0F, the two gain bytes and, unless the sync mode is 0xFF, one
 * sync mode byte. A reply is accepted only if its race id matches and its bytes 6 and 7 repeat
 * 0x00 and 0x0F. The gain at bytes 8 and 9 then goes to one of two listener calls, chosen by the
 * pureGainOnly flag.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MmiStageSetAncPassThruGain extends MmiStage {

    /**
     * A value of 0xFF means no sync mode byte is sent, so the payload is four bytes instead of
     * five.
     */
    private byte mSyncMode;

    short mGain;

    /**
     * Chooses which listener callback receives the echoed gain.
     */
    private boolean mPureGainOnly;

    public MmiStageSetAncPassThruGain(LorvevelMmiMgr lorvevelMmiMgr, short pureGain, byte syncMode, boolean pureGainOnly) {
        super(lorvevelMmiMgr);
        mGain = pureGain;
        mSyncMode = syncMode;
        mRaceId = 0x0E06;
        mRaceRespType = RaceType.RESPONSE;
        mPureGainOnly = pureGainOnly;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); //cmd
        out.write(0x0F); //sub cmd
        // OutputStream.write(byte[]) declares IOException, so the try is needed even though this
        // stream writes to memory.
        try {
            out.write(Converter.shortToBytes(mGain));
            if (mSyncMode != (byte)0xFF) { out.write(mSyncMode); };
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] payload = out.toByteArray();
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetAncPassThruGain resp packet: " + Converter.byte2HexStr(rawPayload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // A reply with another race id or other bytes at 6 and 7 falls to the else branch, which
        // clears success and sets status code -1.
        if (raceId == mRaceId && rawPayload[6] == 0x00 &&  rawPayload[7] == 0x0F) {
            byte lowByte = rawPayload[8];
            byte highByte = rawPayload[9];
            // Byte 9 is passed as the high byte and byte 8 as the low byte, so the reply carries
            // the gain low byte first.
            short gain = Converter.bytesToShort(highByte,lowByte);
            if(mPureGainOnly){
                gLorvevelMmiListenerMgr.notifySetAncPassThruPureGainOnly(gain);
            }else {
                gLorvevelMmiListenerMgr.notifySetAncPassThruGain(gain);
            }
            // The gain is reported before this check, so listeners receive it even when the status
            // is nonzero.
            if (status == 0) {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
            }else {
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }

}
