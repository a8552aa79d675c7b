/*
 * Sends user EQ gains for the left and right sides in one request. The constructor flattens two
 * maps into a 102-byte block, 51 bytes per side. genRacePackets prefixes the type and config type
 * bytes and queues the result under TAG. parsePayloadAndCheckCompeted, run after it, marks the
 * packet and on success passes the block to the listener manager.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

import java.util.HashMap;
import java.util.Map;

public class HaStageSetUserEQGain extends HaStage {
    final short CONFIG_TYPE = 0xF;     //setUserEQGain
    private byte mType = 0x1;
    private byte[] mData;

    public HaStageSetUserEQGain(LorvevelHaMgr mgr, int lEQNum,
                                HashMap<Integer, Integer> lHashMap,
                                int rEQNum,
                                HashMap<Integer, Integer> rHashMap) {
        super(mgr);
        TAG = "HaStageSetUserEQGain";
        mRaceId = 0x2C87;
        mRaceRespType = RaceType.RESPONSE;

        // Each half is one count byte followed by 50 gain slots, and slots with no map entry stay
        // 0.
        mData = new byte[51*2];

        mData[0] = (byte) lEQNum;

        for (Map.Entry<Integer, Integer> entry : lHashMap.entrySet()) {
            // The map key is divided by 250 to choose the slot, so key 0 goes to index 1 and key
            // 1000 to index 5. Keys 0 to 12499 stay within the left half. Values keep only their
            // low 8 bits.
            mData[(entry.getKey()/250) + 1] = entry.getValue().byteValue();
        }

        mData[51] = (byte) rEQNum;

        for (Map.Entry<Integer, Integer> entry : rHashMap.entrySet()) {
            // The right half starts at index 51, so here key 1000 lands at index 56.
            mData[(entry.getKey()/250) + 52] = entry.getValue().byteValue();
        }
    }

    @Override
    public final void genRacePackets() {
        byte[] config_type = Converter.shortToBytes(CONFIG_TYPE);
        // The payload is 3 header bytes plus the 102-byte block, 105 bytes in all. The loop below
        // copies the block starting at offset 3.
        byte[] data = new byte[1 + 2 + (51 * 2)];
        data[0] = mType;
        data[1] = config_type[0];
        data[2] = config_type[1];

        for(int i = 0; i < mData.length; i++)
            data[i+3] = mData[i];

        // create packet
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);
        // add packet to queue and map
        mCmdPacketQueue.offer(packet); // queue for race packet exchange
        mCmdPacketMap.put(TAG, packet); // map for race packet exchange result
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] pkt,
                                                   byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(pkt));

        RacePacket packet = mCmdPacketMap.get(TAG);

        if (raceId == mRaceId && pkt.length >= 9
                && pkt[7] == mType && pkt[8] == CONFIG_TYPE) { // Success
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;

            // notify
            gLorvevelHaListenerMgr.notifyHaUserEQGain(pkt[6], mData);
        } else { // Failure
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
