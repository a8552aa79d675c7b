/*
 * Writes an audiogram to an NV key and reports the sent bytes to listeners once the device echoes
 * the key. The constructor sorts the map by key and encodes it once into mData. genRacePackets
 * prefixes the two bytes of mNvKeyID and queues the packet under TAG.
 * parsePayloadAndCheckCompeted, which a relay subclass inherits, matches the reply by race id 2573
 * and the echoed key, and mIsRelay chooses whether the result is reported for the agent or the
 * partner.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HaStageSetAudiogram extends HaStage {
    /**
     * Held as a signed short; the same value is compared with the key rebuilt from reply bytes 7
     * and 8.
     */
    private short mNvKeyID = -4320;

    public HaStageSetAudiogram(LorvevelHaMgr mgr, HashMap<Integer, Integer> audiogram) {
        super(mgr);
        TAG = "HaStageSetAudiogram";
        mRaceId = 2573;
        mRaceRespType = RaceType.RESPONSE;
        // Copying into a TreeMap orders entries by ascending key, so the encoded points follow key
        // order whatever the HashMap's iteration order. An empty map yields an empty mData and a
        // two-byte payload.
        TreeMap<Integer, Integer> sortData = new TreeMap<Integer, Integer>();
        sortData.putAll(audiogram);
        mData = new byte[audiogram.size() * 7];
        int offset = 0;
        // Each point takes seven bytes: a constant 1, the key times 100 as four bytes, then the
        // value times 100 as two bytes. Example: key 10 and value 25 encode 1000 and 2500. The
        // value is cast to short after multiplying, so values above 327 wrap around.
        for (Map.Entry<Integer, Integer> pair : sortData.entrySet()) {
            byte[] frequency = Converter.intToBytes(pair.getKey() * 100);
            byte[] threshold = Converter.shortToBytes((short)(pair.getValue() * 100));
            mData[offset] = 1;
            mData[offset + 1] = frequency[0];
            mData[offset + 2] = frequency[1];
            mData[offset + 3] = frequency[2];
            mData[offset + 4] = frequency[3];
            mData[offset + 5] = threshold[0];
            mData[offset + 6] = threshold[1];
            offset += 7;
        }
    }

    private byte[] mData;
    @Override
    public void genRacePackets() {
        byte[] nvKeyId = Converter.shortToBytes(mNvKeyID);
        byte[] payload = new byte[2 + mData.length];
        payload[0] = nvKeyId[0];
        payload[1] = nvKeyId[1];
        for (int i = 0; i < mData.length; i++) {
            payload[i + 2] = mData[i];
        }

        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // The id is compared with the literal 2573, not mRaceId, so a relay subclass whose mRaceId
        // differs still accepts a 2573 reply here.
        if (raceId == 2573 && payload.length >= 9) {
            // check nv id
            short nvId = Converter.bytesToShort(payload[8], payload[7]);
            if (mNvKeyID != nvId) {
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId="
                        + nvId);
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // A relayed stage reports under the partner id and a direct one under the agent id;
            // the mData passed here is this class's own encoded copy.
            int id = (mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId();
            gLorvevelHaListenerMgr.notifyHaAudiogram(id, payload[6], mData);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
