/*
 * Sends the same audiogram write as its parent, wrapped for relay. The inner NV-key packet uses
 * mRelayRaceId 2573, and createWrappedRelayPacket encloses it in an outer packet of race id 3329
 * that expects an indication. Setting mIsRelay makes the inherited parsePayloadAndCheckCompeted
 * report results under the partner id.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HaStageSetAudiogramRelay extends HaStageSetAudiogram {
    public HaStageSetAudiogramRelay(LorvevelHaMgr mgr, HashMap<Integer, Integer> audiogram) {
        super(mgr, audiogram);
        TAG = "HaStageSetAudiogramRelay";
        // set race id
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        // set relay race id
        mRelayRaceId = 2573;
        mRelayRaceRespType = RaceType.RESPONSE;
        // set relay flag
        mIsRelay = true;

        // The parent's mData is private, so the encoding is rebuilt here into this class's own
        // mData for genRacePackets. The parent constructor has already filled its own copy, which
        // the inherited parser hands to listeners; both copies come from the same sorted map and
        // match byte for byte.
        TreeMap<Integer, Integer> sortData = new TreeMap<Integer, Integer>();
        sortData.putAll(audiogram);
        mData = new byte[audiogram.size() * 7];
        int offset = 0;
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

    /**
     * These fields hide the parent's fields of the same names. The key value must stay equal to
     * the parent's, because the inherited parser compares the reply against the parent's mNvKeyID.
     */
    protected short mNvKeyID = -4320;
    private byte[] mData;
    @Override
    public final void genRacePackets() {
        byte[] nvKeyId = Converter.shortToBytes(mNvKeyID);
        byte[] payload = new byte[2 + mData.length];
        payload[0] = nvKeyId[0];
        payload[1] = nvKeyId[1];
        for (int i = 0; i < mData.length; i++) {
            payload[i + 2] = mData[i];
        }

        RacePacket innerPacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        // Only the wrapper is queued and stored under TAG, so the inherited parser updates the
        // wrapper's status, not the inner packet's.
        RacePacket racePacket = createWrappedRelayPacket(innerPacket);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }
}
