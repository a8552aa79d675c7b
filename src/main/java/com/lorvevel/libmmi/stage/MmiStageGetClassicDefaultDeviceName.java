/*
 * Reads the NV record 0xF202 and reports its contents as the default device name. The request
 * holds the id and a length field of 100. The handler extracts the name, notifies listeners and
 * marks the stored packet successful.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetClassicDefaultDeviceName extends MmiStage  {
    protected short mTargetNvID = (short) 0xF202; // Default Name

    public MmiStageGetClassicDefaultDeviceName(LorvevelMmiMgr manager) {
        super(manager);

        mRaceId = 0x0A00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(mTargetNvID);
        byte[] length = Converter.shortToBytes((short) 100);
        // Four bytes: the two id bytes, then the two length bytes, each pair in
        // Converter.shortToBytes order.
        byte[] data = new byte[] {id[0], id[1], length[0], length[1]};
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "GetDefaultDeviceName " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        if(cmdId != mRaceId) return;
        // Eight bytes are needed before the length at bytes 6 and 7 can be read.
        if (payload.length < 8) return;
        RacePacket packet = mCmdPacketMap.get(TAG);

        short length = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "GetDefaultDeviceName "+(mIsRelay? "Relay" : "")+" resp length: "+length);
        String deviceName = "";
        if (length != 0) {
            // The name starts at byte 8, so with a length of 5 it spans bytes 8 through 12. A
            // length of zero leaves the name empty.
            byte[] nameInBytes = Arrays.copyOfRange(payload, 8, 8+length);
            deviceName = Converter.hexToAsciiString(nameInBytes);
        }

        // The two true flags mark this as the default name, while the user-name stage passes true,
        // false.
        gLorvevelMmiListenerMgr.notifyDeviceName((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), true, true, deviceName);
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0x00;
    }

}
