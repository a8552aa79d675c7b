/*
 * Builds a query command for the full adaptive ANC state, then checks the reply and turns it into
 * a FullAdaptiveAncInfo for the listener manager. genRacePackets must run before
 * parsePayloadAndCheckCompeted, because the parser looks up the command packet that was stored
 * under TAG to record success or failure.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageGetFullAdaptiveAncStatus extends AncStage {
    /**
     * Sent at payload index 1, and the reply must echo it at byte 7.
     */
    private byte mType = 0x0d;

    public AncStageGetFullAdaptiveAncStatus(LorvevelAncMgr AncMgr)
    {
        super(AncMgr);
        TAG = "AncStageGetFullAdaptiveAncStatus";
        mRaceId = 3622;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[] {
                0,
                mType,
                0,
                0,
        };

        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP,mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG,cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket mCmdPacket = mCmdPacketMap.get(TAG);
        // A reply is accepted only if it has the matching race id, at least 13 bytes so that
        // indexes 8 to 12 can be read, a zero byte 6 and the echoed type. Anything else marks the
        // packet NotSend, sets status -1 and skips the listener.
        if(raceId != mRaceId || payload.length < 13 || payload[6] != 0 || payload[7] != mType)
        {
            mIsRespSuccess = false;
            mStatusCode = -1;
            mCmdPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        FullAdaptiveAncInfo info = null;
        // When byte 8 is 0x02 the three-argument constructor is used and bytes 10 and 11 are
        // ignored. Otherwise byte 11 is passed as the active rate and byte 10 as the passive rate.
        if (payload[8] == 0x02) {
            info = new FullAdaptiveAncInfo(
                    payload[8], // mode
                    payload[9], // power_saving_mode
                    payload[12]); // update rate
        } else {
            info = new FullAdaptiveAncInfo(
                    payload[8], // mode
                    payload[9], // power_saving_mode
                    payload[11], // active rate
                    payload[10], // passive rate
                    payload[12]);// update rate
        }
        mCmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
        // Byte 6 was checked to be zero, so the first argument is always 0 here.
        gLorvevelAncListenerMgr.notifyFullAdaptiveAncStatus(payload[6], info);
    }
}
