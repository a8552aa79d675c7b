/*
 * Writes a new classic device name to the device with race id 0x0A01. The constructor encodes the
 * name as UTF-8 and rejects more than 30 bytes. genRacePackets prefixes the bytes with 0x03 0xF2
 * and hands them to genAndPutCmd, which queues the packet and stores it under TAG for the parse
 * method to mark.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.nio.charset.StandardCharsets;

public class MmiStageSetClassicDeviceName extends MmiStage {

    protected String _deviceName;
    private byte[] _deviceNameHex;

    public MmiStageSetClassicDeviceName(LorvevelMmiMgr lorvevelMmiMgr, String name) throws Exception {
        super(lorvevelMmiMgr);
        _deviceName = name;
        _deviceNameHex = _deviceName.getBytes(StandardCharsets.UTF_8);
        // The limit counts bytes, not characters: 30 ASCII characters pass, while 16 two-byte
        // characters make 32 bytes and throw; an empty name passes and yields a two-byte payload.
        if (_deviceNameHex == null || _deviceNameHex.length > 30) {
            throw new Exception("invalid device name");
        }
        mRaceId = 0x0A01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // A 10-byte name gives a 12-byte payload, with the two prefix bytes followed by the name
        // from index 2.
        byte[] payload = new byte[2 + _deviceNameHex.length];
        payload[0] = (byte) 0x03;
        payload[1] = (byte) 0xF2;

        System.arraycopy(_deviceNameHex, 0, payload, 2, _deviceNameHex.length);

        genAndPutCmd(payload);
    }

    protected final void genAndPutCmd(byte[] payload) {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        AgentPartnerEnum myRole =  mIsRelay? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLogger.d(TAG, (mIsRelay? "Relay" : "") + " resp status: " + status);
        // Listeners get the status of every reply, tagged PARTNER when mIsRelay is set and AGENT
        // otherwise.
        gLorvevelMmiListenerMgr.notifySetDeviceName(myRole.getId(), status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
