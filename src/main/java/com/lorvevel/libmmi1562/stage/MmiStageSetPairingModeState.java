package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageSetPairingModeState extends MmiStage {
    /**
     * Extra Command module ID for set pairing state commands
     */
    final short MODULE_ID = 3;

    /**
     * Gaia device command type field
     */
    final byte TYPE = 1;

    /**
     * The Is enabled.
     */
    byte mIsEnabled;

    /**
     * Instantiates a new stage that sets the pairing mode state.
     *
     * @param mgr       the mgr
     * @param isEnabled the is enabled
     */
    public MmiStageSetPairingModeState(LorvevelMmiMgr mgr, boolean isEnabled) {
        super(mgr);
        TAG = "MmiStageSetPairingModeState";
        // Enabled is sent as 1 and disabled as 0 in the fourth payload byte.
        mIsEnabled = isEnabled ? (byte) 1 : 0;
        mRaceId = 0x2C86;
        mRaceRespType = RaceType.RESPONSE;
    }

    /**
     * Generates the pairing mode command and puts it into the command queue and map.
     */
    @Override
    public final void genRacePackets() {

        // This uses the same 0x2C86 command as the device link stage. Byte 1 carries MODULE_ID 3,
        // which is what separates the two responses.
        final byte[] payload = {0x01,
                MODULE_ID,
                0x00,
                mIsEnabled};

        final RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final boolean isExpectedResp(int raceId, int racetype, byte payload[]) {
        if (racetype != mRaceRespType || raceId != mRaceId)
            return false;   // irrelevant race type

        // Bytes up to index 9 are read here, so a response shorter than 10 bytes is rejected.
        if (payload.length < 10)
            return false;   // out of length

        if (payload[7] != 1) {
            return false;   // Not the ACK of link_state command
        }

        // The echoed module id must be 3 and the following byte 0.
        if (payload[8] == 3 && payload[9] == 0)
            return true;
        else
            return false;
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Success is read from payload byte 6, not from statusCode. isExpectedResp has already
        // guaranteed at least 10 bytes.
        if (payload[6] == 0) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyPairingModeState(mIsEnabled);
        } else {
            gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[6]));
            racePacket.setPacketStatusEnum(PacketStatusEnum.Error);
            // A failed response sets status -1 and does not notify listeners.
            mStatusCode = -1;
        }
    }
}
