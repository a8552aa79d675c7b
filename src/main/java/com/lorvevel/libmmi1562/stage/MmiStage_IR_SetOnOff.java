/*
 * Sends one command with the shared IR module ID and a 1 / 0 switch byte. The reply's status alone
 * decides the outcome. On success, listeners are told the value that was requested, not one read
 * back. This stage never reads the module echo or any byte of the reply payload.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/**
 * Turns the in-ear (IR) auto pause on or off: race 0x2C82 with module ID 2 and 1 / 0. Listeners
 * get the state set, or 0xFF when the device refuses.
 */
public class MmiStage_IR_SetOnOff extends MmiStage {
    /**
     * Fixed in the constructor as 0x01 or 0x00, and reused both as the payload's third byte and as
     * the value reported on success.
     */
    private final byte mOnOff;

    public MmiStage_IR_SetOnOff(LorvevelMmiMgr mgr, boolean isOn) {
        super(mgr);
        mOnOff = isOn ? (byte) 0x01 : (byte) 0x00;
        mRaceId = 0x2C82;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] moduleId = Converter.shortToBytes(MmiStage_IR_GetOnOff.MODULE_ID);
        // For example, on with module ID 2 gives {id[0], id[1], 0x01}, with the two ID bytes in
        // Converter.shortToBytes order.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, new byte[]{moduleId[0], moduleId[1], mOnOff});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Only the status is checked; no module echo is compared, so any reply handed to this
        // method settles the stage.
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyIrOnOff(mOnOff);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            gLorvevelMmiListenerMgr.notifyIrOnOff((byte) 0xFF);
        }
    }
}
