/*
 * Reads the partner's default device name by wrapping the NV read for 0xF202 in a relay packet.
 * The inner request uses mRelayRaceId with the id and a length field of 100, and the outer packet
 * uses mRaceId. Replies are matched on the inner id and reported with the PARTNER id, since
 * mIsRelay is set.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetClassicDefaultDeviceNameRelay extends MmiStage  {
    protected short mTargetNvID = (short) 0xF202; // Default Name

    public MmiStageGetClassicDefaultDeviceNameRelay(LorvevelMmiMgr manager) {
        super(manager);

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A00;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(mTargetNvID);
        byte[] length = Converter.shortToBytes((short) 100);
        byte[] data = new byte[] {id[0], id[1], length[0], length[1]};
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, data);
        // Only the wrapped packet is queued and kept under TAG, so the handler marks that one.
        packet = this.createWrappedRelayPacket(packet);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "GetDefaultDeviceName " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        if(cmdId != mRelayRaceId) return;
        if (payload.length < 8) return;
        RacePacket packet = mCmdPacketMap.get(TAG);

        // The length comes from bytes 6 and 7, and the name bytes follow from byte 8. A zero
        // length yields an empty name.
        short length = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "GetDefaultDeviceName "+(mIsRelay? "Relay" : "")+" resp length: "+length);
        String deviceName = "";
        if (length != 0) {
            byte[] nameInBytes = Arrays.copyOfRange(payload, 8, 8+length);
            deviceName = Converter.hexToAsciiString(nameInBytes);
        }
        gLorvevelMmiListenerMgr.notifyDeviceName((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), true, true, deviceName);
        // The reply is treated as successful regardless of statusCode, which sets mIsRespSuccess
        // and clears mStatusCode.
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0x00;
    }

}
