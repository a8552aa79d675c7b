/*
 * Builds one relayed command that writes a classic device name, given as a string, and tracks its
 * outcome. The constructor validates and UTF-8 encodes the name, and genRacePackets puts a
 * two-byte header in front of it. genAndPutCmd wraps the result as a relay packet and stores it in
 * the queue and under TAG in the map. When a reply arrives, parsePayloadAndCheckCompeted reads
 * that map entry back to record success or failure.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.nio.charset.StandardCharsets;

public class MmiStageSetClassicDeviceNameRelay extends MmiStage {
    protected String _deviceName;
    private byte[] _deviceNameHex;

    public MmiStageSetClassicDeviceNameRelay(LorvevelMmiMgr mgr, String deviceName) throws Exception {
        super(mgr);
        _deviceName = deviceName;
        _deviceNameHex = deviceName.getBytes(StandardCharsets.UTF_8);
        // The limit counts encoded bytes, not characters: ten three-byte characters make 30 bytes
        // and pass, while eleven make 33 and throw. An empty name passes with zero bytes, giving a
        // two-byte payload.
        if(_deviceNameHex == null || _deviceNameHex.length > 30)
            throw new Exception("invalid device name");

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        // The inner command carries 0x0A01, while the outer relay reply is matched as an 0x0D01
        // indication.
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
       final byte[] payload = new byte[2 + _deviceNameHex.length];

        payload[0] = (byte)0x03;
        payload[1] = (byte)0xF2;

        System.arraycopy(_deviceNameHex, 0, payload, 2, _deviceNameHex.length);

        genAndPutCmd(payload);
    }

    public final void genAndPutCmd(final byte[] payload) {
        RacePacket packet = createWrappedRelayPacket(new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, (mIsRelay ? "Relay" : "") + " resp status: " + status);
        // The listener receives the status before the check below, so failing codes are reported
        // too. Because the constructor sets mIsRelay true, the partner id is sent.
        gLorvevelMmiListenerMgr.notifySetDeviceName((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), status);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (status == 0x00) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
