/*
 * Writes the classic device name on the partner side. The same 0x03 0xF2 prefixed UTF-8 name is
 * sent as an inner 0x0A01 command, wrapped by createWrappedRelayPacket and sent under race id
 * 0x0D01, which expects an indication. The constructor applies the same 30-byte limit. The wrapper
 * is what mCmdPacketMap holds under TAG, so parsing marks the wrapper.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.nio.charset.StandardCharsets;

public class MmiStageSetClassicDeviceNameRelay extends MmiStage {

    protected String _deviceName;
    private byte[] _deviceNameHex;

    public MmiStageSetClassicDeviceNameRelay(LorvevelMmiMgr lorvevelMmiMgr, String name) throws Exception {
        super(lorvevelMmiMgr);
        _deviceName = name;
        _deviceNameHex = _deviceName.getBytes(StandardCharsets.UTF_8);
        // A name over 30 UTF-8 bytes throws before any race id is set, so no stage object is
        // returned.
        if (_deviceNameHex == null || _deviceNameHex.length > 30) {
            throw new Exception("invalid device name");
        }
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;

        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RaceType.RESPONSE;
        // With this set, parsing reports the PARTNER role.
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[2 + _deviceNameHex.length];
        payload[0] = (byte) 0x03;
        payload[1] = (byte) 0xF2;
        System.arraycopy(_deviceNameHex, 0, payload, 2, _deviceNameHex.length);
        genAndPutCmd(payload);
    }

    /**
     * Public here, unlike in the direct stage; any payload passed in is wrapped, queued and stored
     * under TAG.
     */
    public final void genAndPutCmd(byte[] payload) {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        AgentPartnerEnum myRole =  mIsRelay? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLogger.d(TAG, (mIsRelay? "Relay" : "") + " resp status: " + status);
        gLorvevelMmiListenerMgr.notifySetDeviceName(myRole.getId(), status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Status 0 is success; anything else leaves the wrapper NotSend.
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
