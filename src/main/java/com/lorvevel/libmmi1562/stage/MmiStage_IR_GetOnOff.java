/*
 * A one-command read stage that, unlike the game-mode stages, never ignores a reply it is handed.
 * Every reply either succeeds or fails, and listeners hear about both outcomes. The status, length
 * and module echo must all match for the state in byte 9 to be reported. Any mismatch, including a
 * reply for another module, marks the packet NotSend.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/**
 * Reads whether the in-ear (IR) sensor pauses playback: race 0x2C83 with module ID 2; the answer
 * carries the status in byte 6, the module in bytes 7-8 and the state in byte 9. Listeners get the
 * state, or 0xFF when the device refuses.
 */
public class MmiStage_IR_GetOnOff extends MmiStage {
    /**
     * Shared with MmiStage_IR_SetOnOff so that reading and writing address the same module.
     */
    static final short MODULE_ID = 0x0002;

    public MmiStage_IR_GetOnOff(LorvevelMmiMgr mgr) {
        super(mgr);
        mRaceId = 0x2C83;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, Converter.shortToBytes(MODULE_ID));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // All three checks must hold: a zero status, at least 10 bytes so payload[9] exists, and
        // the module echo in bytes 7-8, read as bytesToShort(payload[8], payload[7]). With 2
        // there, the echo equals MODULE_ID.
        if (status == 0 && payload.length >= 10 && Converter.bytesToShort(payload[8], payload[7]) == MODULE_ID) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyIrOnOff(payload[9]);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            gLorvevelMmiListenerMgr.notifyIrOnOff((byte) 0xFF);
        }
    }
}
