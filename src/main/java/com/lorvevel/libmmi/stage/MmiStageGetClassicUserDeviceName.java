/*
 * Reads the user device name record, NV id 0xF203, and reports it to the listener manager. The
 * request carries the id and a length field of 100. The handler decodes the returned bytes as
 * UTF-8 and notifies listeners with flags true, false, which sets it apart from the default-name
 * report that passes true, true.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MmiStageGetClassicUserDeviceName extends MmiStage {
    protected short mTargetNvID = (short) 0xF203; // User Name

    public MmiStageGetClassicUserDeviceName(LorvevelMmiMgr manager) {
        super(manager);

        mRaceId = 0x0A00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(mTargetNvID);
        byte[] length = Converter.shortToBytes((short) 100);
        byte[] data = new byte[]{id[0], id[1], length[0], length[1]};
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "GetUserDeviceName " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        if (cmdId != mRaceId) return;
        // At least eight bytes are needed to read the length from bytes 6 and 7.
        if (payload.length < 8) return;

        short length = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "GetUserDeviceName " + (mIsRelay ? "Relay" : "") + " resp length: " + length);
        RacePacket packet = mCmdPacketMap.get(TAG);

        String deviceName = "";
        if (length != 0) {
            // Name bytes start at byte 8, and a length of zero skips decoding and reports an empty
            // string.
            byte[] nameInBytes = Arrays.copyOfRange(payload, 8, 8+length);
            try {
                deviceName = new String(nameInBytes, StandardCharsets.UTF_8);
            }catch (Exception e) {
                gLogger.e(e);
                deviceName = Converter.hexToAsciiString(nameInBytes);
            }
        }

        gLorvevelMmiListenerMgr.notifyDeviceName((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), true, false, deviceName);
        // The packet is marked Success and mStatusCode cleared without checking statusCode.
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mStatusCode = 0x00;
    }

}
