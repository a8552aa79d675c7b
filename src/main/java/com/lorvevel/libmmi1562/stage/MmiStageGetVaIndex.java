/*
 * Reads the key-value entry named by NVKEY_ID and reports the one-byte index it holds, tagged with
 * the AGENT id unless mIsRelay is set. genRacePackets queues a request naming the key and a size
 * of 100. parsePayloadAndCheckCompeted reads the returned length and chooses between a found and a
 * not-found notification, then marks the packet Success.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetVaIndex extends MmiStage {

    private final short NVKEY_ID = -3350;


    public MmiStageGetVaIndex(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);

        mRaceId = 2560;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(NVKEY_ID);
        byte[] size = Converter.shortToBytes((short)100);

        // Four bytes: the two bytes of the key id, then the two bytes of the size, each in the
        // order Converter.shortToBytes produces.
        byte[] param = {id[0], id[1], size[0], size[1]};

        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, 2560, param);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceRespType) {
        gLogger.d(TAG, "MmiStageGetVaIndex " + (mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));
        if(raceId != 2560)
        {
            return;
        }

        short nvkeyLength = Converter.bytesToShort(payload[7], payload[6]);

        // Example: length 1 in a 9-byte reply passes and payload[8] is reported. Length 1 in a
        // 10-byte reply returns here with no notification and the packet status unchanged. Length
        // 0 always passes.
        if(nvkeyLength != 0 && payload.length != 9){
            return;
        }
        gLogger.d(TAG, "MmiStageGetVaIndex " + (!mIsRelay?"":"Relay") + " nvkeyLength: " + nvkeyLength);

        if(nvkeyLength == 1){
            byte vendor_spec_index = payload[8];

            gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, vendor_spec_index);
        }else{
            gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), false, (byte)-1);
        }

        RacePacket pkt = mCmdPacketMap.get(TAG);
        pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
    }

}
