/*
 * Writes the full adaptive ANC configuration and, on a valid reply, tells the listener manager the
 * values that were sent. Mode 0x0c takes a separate path throughout: the constructor picks race id
 * 3622 instead of 3590, genRacePackets builds a 4-byte payload instead of a 15-byte stream, and
 * the reply check reads the echoed mode from a different byte. All three methods branch on the
 * same mMode, so the mode chosen at construction fixes the packet layout and the reply check
 * together.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageSetFullAdaptiveAncStatus extends AncStage {
    /**
     * The constructor overwrites every one of these fields, so their initial values are never
     * used.
     */
    private byte mAncIndex = 0x01;
    private byte mMode = 0x00;
    private byte mSyncMode = 0x01;
    private byte mPowerSavingMode = 0x00;
    private byte mActiveRate = 0x00;
    private byte mPassiveRate = 0x00;
    private byte mEngineeringMode = 0x00;
    private byte mCoefUpdateTime = 0x00;

    public AncStageSetFullAdaptiveAncStatus(LorvevelAncMgr AncMgr, byte index, byte mode, byte sync_mode, byte power_saving_mode, byte active_rate, byte passive_rate, byte engineering_mode, byte update_time)
    {
        super(AncMgr);
        TAG = "AncStageSetFullAdaptiveAncStatus";
        if (mode == (byte)0x0c) {
            mRaceId = 3622;
        } else {
            mRaceId = 3590;
        }
        mRaceRespType = RaceType.RESPONSE;
        mAncIndex = index;
        mMode = mode;
        mSyncMode = sync_mode;
        mPowerSavingMode = power_saving_mode;
        mActiveRate = active_rate;
        mPassiveRate = passive_rate;
        mEngineeringMode = engineering_mode;
        mCoefUpdateTime = update_time;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload;

        // Mode 0x0c sends only the mode at byte 1, with zeroed reserved bytes. This is the same
        // four-byte layout and race id that AncStageGetFullAdaptiveAncStatus uses for its type.
        if (mMode == (byte)0x0c) {
            payload = new byte[4];
            byte reserve[] = new byte[] {
                    0,              /* 0 - reserved */
                    mMode,          /* 1 - mode     */
                    0,              /* 2 - reserved */
                    0               /* 3 - reserved */
            };
            System.arraycopy(reserve, 0, payload, 0, reserve.length);
        } else {
            payload = new byte[15];
            byte stream[] = new byte[] {
                    0,              /* 0 - reserved */
                    (byte)0x0a,     /* 1 - stream ID */
                    mAncIndex,      /* 2 - anc index */
                    0x05,           /* 3 - stream status(ANC status data len 5) */
                    mSyncMode,      /* 4 - ANC Switch Sync Mode */
                    0,              /* 5 - reserved */
                    mMode,           /* 6 - mode */
                    0,              /* 7 - low power mode/engineering mode */
                    0,              /* 8 - reserved */
                    0,              /* 9 - passive rate */
                    0,              /* 10 - active rate */
                    0,              /* 11 - update coeff time */
                    0,              /* 12 - algorithm */
                    0,              /* 13 - algorithm mode */
                    0               /* 14 - notch level */
            };
            System.arraycopy(stream, 0, payload, 0, stream.length);
            // Only mode 0x0a fills bytes 7, 9 and 10, with power saving mode, passive rate and
            // active rate. Mode 0x0b puts the engineering mode in byte 7, and any other mode
            // leaves these bytes zero.
            if (mMode == (byte)0x0a) {
                /* low power mode */
                payload[7] = mPowerSavingMode;

                payload[9] = mPassiveRate;
                payload[10] = mActiveRate;
            } else if (mMode == (byte)0x0b) {
                /* engineering mode */
                payload[7] = mEngineeringMode;
            }

            // Set for every mode except 0x0c, which never reaches this branch.
            payload[11] = mCoefUpdateTime;
        }

        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP,mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG,cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket mCmdPacket = mCmdPacketMap.get(TAG);
        // The check has to match the layout that genRacePackets chose for the same mMode.
        if (mMode == (byte)0x0c) {
            if(raceId != mRaceId || payload.length < 9 || payload[6] != 0 || payload[7] != mMode)
            {
                mIsRespSuccess = false;
                mStatusCode = -1;
                mCmdPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }
        } else {
            // Stream replies need at least 13 bytes, a zero byte 6 and the mode echoed at byte 12.
            // By contrast, 0x0c replies echo the mode at byte 7 and need only 9 bytes.
            if(raceId != mRaceId || payload.length < 13 || payload[6] != 0 || payload[12] != mMode)
            {
                mIsRespSuccess = false;
                mStatusCode = -1;
                mCmdPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }
        }

        // Built from the requested fields rather than from the reply, so listeners see what was
        // sent. The engineering mode, sync mode and ANC index are not part of it.
        FullAdaptiveAncInfo info = new FullAdaptiveAncInfo(
                mMode, // mode
                mPowerSavingMode, // power_saving_mode
                mActiveRate, // active rate
                mPassiveRate, // passive rate
                mCoefUpdateTime // update rate
        );
        mCmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
        // Byte 6 has been checked to be zero on both paths, so the first argument is always 0.
        gLorvevelAncListenerMgr.notifyFullAdaptiveAncStatus(payload[6], info);
    }
}
