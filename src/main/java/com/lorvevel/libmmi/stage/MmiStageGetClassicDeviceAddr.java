/*
 * Reads NV record 0x3600 and reports its bytes as a device address string to the listener manager.
 * The request carries the id and a length field of 100 and is stored under TAG. The reply handler
 * marks that packet Success when the record holds data and NotSend when its length is zero.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetClassicDeviceAddr extends MmiStage {
    protected short mTargetNvID = 0x3600; // CLASSIC_BT_ADDR;

    public MmiStageGetClassicDeviceAddr(LorvevelMmiMgr manager) {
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
        gLogger.d(TAG, "GetClassicDeviceAddr "+(mIsRelay? "Relay" : "")+" resp packet: " + Converter.byte2HexStr(payload));

        if (cmdId != mRaceId) return;
        // Replies shorter than eight bytes are ignored without changing the packet status.
        if (payload.length < 8) return;
        RacePacket packet = mCmdPacketMap.get(TAG);

        // Bytes 6 and 7 give how many address bytes follow from byte 8.
        short length = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "GetClassicDeviceAddr "+(mIsRelay? "Relay" : "")+" resp length: "+length);
        if (length != 0) {
            byte[] addrBytes = Arrays.copyOfRange(payload, 8, 8+length);
            // Spaces in the hex string become colons, so bytes printed as separated pairs come out
            // in colon form.
            String deviceAddr = Converter.byte2HexStr(addrBytes).replace(' ', ':');
            gLorvevelMmiListenerMgr.notifyDeviceAddr((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), true, deviceAddr);
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mStatusCode = 0x00;
        }
        else {
            // An empty record sends no notification to listeners.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
