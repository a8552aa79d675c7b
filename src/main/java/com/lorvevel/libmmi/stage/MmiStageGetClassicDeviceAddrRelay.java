/*
 * Reads the partner's NV record 0x3600 by wrapping the read command in a relay packet. The inner
 * command uses mRelayRaceId and the outer one uses mRaceId. Replies are matched on the inner id,
 * and mIsRelay makes the address report carry the PARTNER id.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetClassicDeviceAddrRelay extends MmiStage {
    protected short mTargetNvID = 0x3600; // CLASSIC_BT_ADDR;

    public MmiStageGetClassicDeviceAddrRelay(LorvevelMmiMgr manager) {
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
        byte[] data = new byte[]{id[0], id[1], length[0], length[1]};
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, data);
        // The wrapped packet replaces the inner one, so it is what is queued and looked up under
        // TAG.
        packet = this.createWrappedRelayPacket(packet);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "GetClassicDeviceAddr "+(mIsRelay? "Relay" : "")+" resp packet: " + Converter.byte2HexStr(payload));

        if (cmdId != mRelayRaceId) return;
        if (payload.length < 8) return;
        RacePacket packet = mCmdPacketMap.get(TAG);

        // With a length of 6, bytes 8 through 13 are copied and turned into a hex string whose
        // spaces become colons.
        short length = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "GetClassicDeviceAddr "+(mIsRelay? "Relay" : "")+" resp length: "+length);
        if (length != 0) {
            byte[] addrBytes = Arrays.copyOfRange(payload, 8, 8+length);
            String deviceAddr = Converter.byte2HexStr(addrBytes).replace(' ', ':');
            gLorvevelMmiListenerMgr.notifyDeviceAddr((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), true, deviceAddr);
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            // statusCode is not consulted, so a nonempty record alone decides Success.
            mStatusCode = 0x00;
        }
        else {
            // A zero length marks the packet NotSend and skips the listener call.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
