/*
 * Sends one command that links or unlinks a device by address and waits for its matching
 * acknowledgement. genRacePackets lays out a fixed 10-byte payload and stores the packet in the
 * queue and under TAG in the map. isExpectedResp filters replies by type, id, length and bytes 7
 * to 9. parsePayloadAndCheckCompeted then fetches the stored packet and marks its status. On
 * success it tells the listener which pair of state codes belongs to the chosen action.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageSetDeviceLink extends MmiStage {

    final short MODULE_ID = 2;
    final byte TYPE = 1;
    int mAction = 0;
    byte[] mTargetAddress = null;
    byte[] mTargetName = null;


    /**
     * Instantiates a new stage that links or unlinks a device.
     *
     * @param mgr the mgr
     */
    public MmiStageSetDeviceLink(LorvevelMmiMgr mgr, int action, byte[] targetAddress) {
        super(mgr);
        TAG = "MmiStageSetDeviceLink";
        mRaceId = 0x2C86;
        mRaceRespType = RaceType.RESPONSE;
        mAction = action;
        mTargetAddress = targetAddress;
    }

    /**
     * Generates the link command and puts it into the command queue and map.
     * <p>
     * Command format:
     * byte 0 - 2: 0x01, MODULE_ID, 0x00
     * byte 3: action
     * byte 4 - n: target address
     */
    @Override
    public final void genRacePackets() {
        final RacePacket p;
        // With the length fixed at 10, an address of up to 6 bytes fits after the 4 header bytes.
        // A shorter address leaves trailing zero bytes, and a longer one throws
        // ArrayIndexOutOfBoundsException in the copy loop.
        int racePktLen = 10;
        final byte[] payload = new byte[racePktLen];

        payload[0] = (byte)0x01;
        // Masking keeps the low byte of the short, so 2 becomes 0x02.
        payload[1] = (byte)(MODULE_ID & 0x0FF);                     //MODULE_ID_L
        payload[2] = (byte)0x00;
        payload[3] = (byte)mAction;                                 //COMMAND VALUE

        for(int no = 0 ; no < mTargetAddress.length ; no++) {
            payload[4 + no] = mTargetAddress[no];
        }

        p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final boolean isExpectedResp(int raceId, int racetype, byte[] payload) {

        if (racetype != mRaceRespType || raceId != mRaceId ) {
            return false;   // irrelevant race type
        }
        if (payload.length < 10) {
            return false;   // out of length
        }
        if (payload[7] != 1) {
            return false;   // Not the ACK of link_state command
        }
        // Byte 8 must equal 2, the same value as MODULE_ID, and byte 9 must be 0.
        if (payload[8] == 2 && payload[9] == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId,  byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        int la = 0;
        int iso = 0;
        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (statusCode == 0x00) {
            // Action 1 maps to the codes 0 and 1, and every other action, including 0, maps to 2
            // and 3.
            if (mAction == 1) {
                la = 0;
                iso = 1;
            } else {
                la = 2;
                iso = 3;
            }
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            gLorvevelMmiListenerMgr.notifyLinkDeviceStatus((byte)la,(byte)iso, mTargetAddress, mTargetName);
        } else {
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
