/*
 * Sets the classic device name. The constructor validates the name and encodes it as UTF-8, and
 * genRacePackets prefixes two fixed bytes and queues the result through genAndPutCmd. The parser
 * reports the reply status to listeners with the agent or partner role. Names that fail validation
 * throw at construction, so no stage is built for them.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.nio.charset.StandardCharsets;

public class MmiStageSetClassicDeviceName extends MmiStage {

    protected String _deviceName;

    private byte[] _deviceNameHex;

    public MmiStageSetClassicDeviceName(LorvevelMmiMgr mmiMgr, String deviceName) throws Exception {
        super(mmiMgr);
        _deviceName = deviceName;
        _deviceNameHex = deviceName.getBytes(StandardCharsets.UTF_8);
        // The limit counts UTF-8 bytes, not characters: 15 two-byte characters give 30 bytes and
        // pass, while 16 give 32 and throw.
        if ((_deviceNameHex == null) || (_deviceNameHex.length > 30))
        {
            throw new Exception("invalid device name");
        }

        mRaceId = 2561;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        // Example: "Buds" encodes to 4 bytes, giving a 6-byte payload of 0x03, 0xF2 and the four
        // name bytes. The largest possible payload is 32 bytes.
        byte[] payload = new byte[ _deviceNameHex.length + 2]; // 2 header bytes followed by the name
        payload[0] = 0x03;
        payload[1] = (byte)0xF2;

        System.arraycopy(_deviceNameHex, 0, payload, 2, _deviceNameHex.length);

        genAndPutCmd(payload);
    }

    /**
     * Wraps the given payload in a command with mRaceId, queues it, and files it under TAG so the
     * parser can look it up.
     */
    protected final void genAndPutCmd(byte[] payload) {
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte [] payload, byte status, int raceRespType) {
        gLogger.d(TAG,(mIsRelay?"Relay":"") + " resp status: " + status);

        // Listeners receive every status, including failures, before the packet is marked. Only
        // status 0 marks Success; anything else marks NotSend.
        gLorvevelMmiListenerMgr.notifySetDeviceName((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), status);

        RacePacket pkt = mCmdPacketMap.get(TAG);

        if (status == 0) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
