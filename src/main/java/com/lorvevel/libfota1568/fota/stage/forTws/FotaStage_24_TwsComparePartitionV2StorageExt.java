/*
 * Compares the partitions that the FOTA package would write against what each earbud already holds
 * in storage, so that later stages can be skipped. genRacePackets picks the agent and partner
 * partition lists, and generateCmd hashes groups of leading unerased partitions locally and queues
 * one storage-SHA256 request per group plus one for the last unerased partition.
 * parsePayloadAndCheckCompeted files each device hash under the same address-and-role key. Once
 * every request is answered, isCompleted calls getSkipTypeV2 per role to clear mIsDiff on matching
 * partitions, then merges both results into mSkipType. Role 0 is the agent's list and role 1 the
 * partner's.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.RaceCmdGetStoragePartitionSHA256;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage.SKIP_TYPE;
import com.lorvevel.libfota1568.fota.stage.MapKey;
import com.lorvevel.libutils.ContentConcatenater;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.SHA256;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FotaStage_24_TwsComparePartitionV2StorageExt extends FotaStage {

    private HashMap<MapKey, ArrayList<PARTITION_DATA>> mTargetSHA256_1_pds;     //recorded the partitions' data which is used to calculate SHA256_1 partition data
    private HashMap<MapKey, PARTITION_DATA> mTargetSHA256_2_pd;                 //recorded the partitions' data which is used to calculate SHA256_2
    /**
     * Keyed by role "0" or "1"; it holds the final entry of that role's list even when it is
     * erased, and getSkipTypeV2 compares its address with the last hashed partition.
     */
    private HashMap<String, PARTITION_DATA> mTheLastPd;                         //recorded the last partition.

    private HashMap<MapKey, byte[]> mTargetSHA256_1;                 //SHA256_1
    private HashMap<MapKey, byte[]> mTargetSHA256_2;                 //SHA256_2: SHA256_2=last not erased partition sha2result, addr=last not erased partition addr.
    private HashMap<MapKey, byte[]> mRealSHA256_1;                   //SHA256_1
    private HashMap<MapKey, byte[]> mRealSHA256_2;                   //SHA256_2

    /**
     * Packets are staged here and moved into mCmdPacketQueue only after both roles were built
     * without an exception, so a failure leaves mCmdPacketQueue untouched.
     */
    protected Queue<RacePacket> mTmpCmdPacketQueue;

    /**
     * Total requests queued; with mResonseCounter it only feeds the "Comparing: n / total"
     * progress log in parsePayloadAndCheckCompeted.
     */
    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;

    public FotaStage_24_TwsComparePartitionV2StorageExt(ILorvevelFotaMgr fotaMgr) {
        super(fotaMgr);
        mRaceId = 1073;
        // Must match the raceType accepted in parsePayloadAndCheckCompeted, or every response is
        // rejected.
        mRaceRespType = RaceType.INDICATION;
        TAG = "24_TwsCompareExt";
    }

    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = TWS Compare Partition");

        // Every map is rebuilt on each call, so hashes from an earlier run cannot take part in
        // this comparison.
        mTargetSHA256_1_pds = new LinkedHashMap<>();
        mTargetSHA256_2_pd = new LinkedHashMap<>();
        mTheLastPd = new LinkedHashMap<>();
        mTargetSHA256_1 = new LinkedHashMap<>();
        mTargetSHA256_2 = new LinkedHashMap<>();
        mRealSHA256_1 = new LinkedHashMap<>();
        mRealSHA256_2 = new LinkedHashMap<>();
        mTmpCmdPacketQueue = new ConcurrentLinkedQueue<>();

        byte[] sharedKey = new byte[4096];
        Arrays.fill(sharedKey, (byte) 0xFF);

        try {
            ArrayList<PARTITION_DATA> pds1;
            ArrayList<PARTITION_DATA> pds2;
            // Role 0 gets the agent's list: if the agent is the right earbud, pds1 is the right
            // list, otherwise the left one.
            if(mOtaMgr.checkAgentIsRight())
            {
                pds1 = new ArrayList<>(getTwsRightDeviceDiffPartitions().values());
                pds2 = new ArrayList<>(getTwsLeftDeviceDiffPartitions().values());
            }
            else {
                pds1 = new ArrayList<>(getTwsLeftDeviceDiffPartitions().values());
                pds2 = new ArrayList<>(getTwsRightDeviceDiffPartitions().values());
            }

            // A role whose first partition is erased gets no request, and getSkipTypeV2 then
            // returns Erase_stages for it. An empty list makes get(0) throw, which the catch turns
            // into an early return with nothing queued.
            if(!pds1.get(0).mIsErased) {
                generateCmd((byte) 0, pds1);
            }

            if(!pds2.get(0).mIsErased) {
                generateCmd((byte) 1, pds2);
            }

        } catch (Exception e){
            gLogger.e(e);
            mCmdPacketMap.values().removeAll(mTmpCmdPacketQueue);
            return;
        }

        while(true) {
            RacePacket cmdPacket = mTmpCmdPacketQueue.poll();
            if (cmdPacket == null) { break;}
            mCmdPacketQueue.add(cmdPacket);
        }

        // Taken after draining, so it counts the requests of both roles.
        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    private void generateCmd(Byte role, ArrayList<PARTITION_DATA> pds) {
        int pdsSize = pds.size();
        mTheLastPd.put(String.valueOf(role), pds.get(pdsSize - 1));

        //1. SHA256_1: All the not erased partitions before the last not erased one
        //2. SHA256_2: The last not erased partition's target SHA256 with address which is in the storage.
        int theLastNotErasedIndex = -1;
        // Finds the end of the leading run of unerased partitions and stops at the first erased
        // one, so later unerased partitions are not hashed. Example: erased flags false, false,
        // true, false give index 1; an erased first entry leaves -1 and nothing is requested.
        for (int i = 0; i < pdsSize; i++) {
            if (!pds.get(i).mIsErased) {
                theLastNotErasedIndex = i;
            } else {
                break;
            }
        }
        gLogger.d(TAG, "variable = theLastNotErasedIndex: " + theLastNotErasedIndex);

        //2. Compare the last not erase partition.
        if (theLastNotErasedIndex >= 0) {
            PARTITION_DATA pd_last = pds.get(theLastNotErasedIndex);
            byte[] addr_last = pd_last.mAddr;
            byte[] lendata_last = Converter.intToByteArray(pd_last.mDataLen);
            // Built as hex address plus hex role; parsePayloadAndCheckCompeted rebuilds the same
            // key from the address and role echoed in the indication to find this packet.
            String key = Converter.byte2HexStr(addr_last) + Converter.byte2HexStr(role);

            MapKey mapkey = new MapKey();
            mapkey.Role = String.valueOf(role);
            mapkey.Addr = Converter.byte2HexStr(addr_last);

            gLogger.d(TAG, "variable = target role: " + Converter.byte2HexStr(role));
            mTargetSHA256_2_pd.put(mapkey, pd_last);
            mTargetSHA256_2.put(mapkey, pd_last.mSHA256);

            // Asks the device for the hash of mDataLen bytes from this partition's address in the
            // manager's FOTA storage type.
            RaceCmdGetStoragePartitionSHA256 racePacket = new  RaceCmdGetStoragePartitionSHA256(role, mOtaMgr.getFotaStorageType(), addr_last, lendata_last);
            mTmpCmdPacketQueue.offer(racePacket);
            mCmdPacketMap.put(key, racePacket);
        }

        //1. Compare SHA256_1: if theLastNotErasedIndex <= 0, do not need to compare SHA256_1.
        if (theLastNotErasedIndex > 0) {
            ArrayList<PARTITION_DATA> pds_forSHA256 = new ArrayList<>();
            byte[] dataForSha = new byte[0];
            // Each group covers count partitions, count being the extension partition length in
            // 4096-byte units. It must be at least 1, or the modulo throws and genRacePackets
            // abandons the stage. Example: count 2 and theLastNotErasedIndex 5 give groups {0,1},
            // {2,3} and {4}, keyed by the addresses of partitions 0, 2 and 4.
            int count = getExtPartLen() / 4096;
            MapKey mapKey = null;
            for (int i = 0; i < theLastNotErasedIndex; i++) {
                PARTITION_DATA pd = pds.get(i);

                //split partitions into groups of count, one SHA256 per group
                if ((i % count) == 0) {
                    pds_forSHA256 = new ArrayList<>();
                    dataForSha = new byte[0];

                    mapKey = new MapKey();
                    mapKey.Addr = Converter.byte2HexStr(pd.mAddr);
                    mapKey.Role = String.valueOf(role);
                }

                if (!pd.mIsErased) {
                    pds_forSHA256.add(pd);
                    dataForSha = ContentConcatenater.concatenateByteArrays(dataForSha, pd.mData);
                }

                // Closes a full group; the else branch closes the last, shorter group at index
                // theLastNotErasedIndex - 1 so its partitions still get a hash.
                if ((i % count) == (count - 1)) { //count = 2, i = 1, 3 ...
                    mTargetSHA256_1_pds.put(mapKey, pds_forSHA256);
                    mTargetSHA256_1.put(mapKey, SHA256.calculate(dataForSha));
                } else if (i == (theLastNotErasedIndex - 1)) {
                    mTargetSHA256_1_pds.put(mapKey, pds_forSHA256);
                    mTargetSHA256_1.put(mapKey, SHA256.calculate(dataForSha));
                }
            }

            // Filters by role because the map already holds the other role's groups on the second
            // generateCmd call. The device hashes one range from the first partition's address
            // over the summed mDataLen, so it matches the local hash of concatenated mData only if
            // the group lies back to back in storage.
            for (MapKey map_key : mTargetSHA256_1_pds.keySet()) {
                if(!map_key.Role.equals(String.valueOf(role))) {continue;}

                ArrayList<PARTITION_DATA> pds_sha1 = mTargetSHA256_1_pds.get(map_key);
                if (pds_sha1.size() > 0) {
                    byte[] addr = pds_sha1.get(0).mAddr;

                    int total_len = 0;
                    for(PARTITION_DATA pd: pds_sha1) {
                        total_len += pd.mDataLen;
                    }

                    byte[] lendata = Converter.intToByteArray(total_len);
                    String key = Converter.byte2HexStr(addr) + Converter.byte2HexStr(role);

                    gLogger.d(TAG, "variable = target role: " + Converter.byte2HexStr(role));
                    RaceCmdGetStoragePartitionSHA256 racePacket = new  RaceCmdGetStoragePartitionSHA256(role, mOtaMgr.getFotaStorageType(), addr, lendata);
                    mTmpCmdPacketQueue.offer(racePacket);
                    mCmdPacketMap.put(key, racePacket);
                }
            }
        }

    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {

        //process SHA256 response
        if (raceType == RaceType.INDICATION) {

            //status is non-zero
            if (status != 0) {return false;}

            // After the header come storage type (1 byte), role (1), address (4), length (4) and
            // the SHA256 (32).
            int offset = 7;
            byte storageType = payload[offset];
            offset += 1;

            byte role = payload[offset];
            offset += 1;

            byte[] addr = new byte[4];
            System.arraycopy(payload, offset, addr, 0, 4);
            offset += 4;

            byte[] lendata = new byte[4];
            System.arraycopy(payload, offset, lendata, 0, 4);
            offset += 4;

            byte[] sha256 = new byte[32];
            System.arraycopy(payload, offset, sha256, 0, 32);
            offset += 32;

            String key = Converter.byte2HexStr(addr) + Converter.byte2HexStr(role);
            MapKey mapKey = new MapKey();
            mapKey.Addr = Converter.byte2HexStr(addr);
            mapKey.Role = String.valueOf(role);

            RacePacket cmdPacket = mCmdPacketMap.get(key);
            if (cmdPacket != null) {
                // A repeated indication for an already answered request returns false and is not
                // counted again.
                if (cmdPacket.isRespStatusSuccess()) {
                    return false;
                }
                cmdPacket.setIsRespStatusSuccess();
                mResonseCounter++;

                gLogger.d(TAG , "state = " + String.format(Locale.US, "Comparing: %d / %d", mResonseCounter, mInitialQueuedSize));
            }

            // SHA256_1 targets are checked first; a hash whose key is in neither target map is
            // dropped, yet the call still returns true.
            if (mTargetSHA256_1.containsKey(mapKey)) {
                mRealSHA256_1.put(mapKey, sha256);
            } else if (mTargetSHA256_2.containsKey(mapKey)) {
                mRealSHA256_2.put(mapKey, sha256);
            }

        } else {
            gLogger.d(TAG, "variable = raceType: " + raceType);
            return false;
        }

        return true;
    }

    @Override
    public final boolean isCompleted() {

        // Proceeds only when every packet in mCmdPacketMap has been answered.
        for (RacePacket cmdPacket: mCmdPacketMap.values()) {
            if(!cmdPacket.isRespStatusSuccess()) {
                return false;
            }
        }

        //get Agent and Partner skip types, send Partner skip type to client
        SKIP_TYPE skipTypeForAgent = getSkipTypeV2(String.valueOf(0));
        SKIP_TYPE skipTypeForPartner = getSkipTypeV2(String.valueOf(1));
        mOtaMgr.setClientSkipType(skipTypeForPartner);

        gLogger.d(TAG, "variable = agentSkipType: " + skipTypeForAgent.toString());
        gLogger.d(TAG, "variable = clientSkipType: " + skipTypeForPartner.toString());

        //Skip type V2: compare the FOTA file with the storage.
        mSkipType = SKIP_TYPE.Sinlge_StateUpdate_stages;
        if(skipTypeForAgent ==SKIP_TYPE.All_stages) {
            mSkipType = SKIP_TYPE.All_stages;
        }
        else if((skipTypeForPartner ==SKIP_TYPE.All_stages) || (skipTypeForPartner ==SKIP_TYPE.Erase_stages)) {
            if(skipTypeForAgent == SKIP_TYPE.Erase_stages) {
                mSkipType = SKIP_TYPE.Erase_stages;
            }
            else{
                mSkipType = SKIP_TYPE.Client_Erase_stages;
            }
        }

        // When the partner skips everything, progress reporting is switched to the partner role.
        if(skipTypeForPartner ==SKIP_TYPE.All_stages) {
            mOtaMgr.setProgressRoleIndex(AgentPartnerEnum.PARTNER);
            gLogger.d(TAG, "state = client SKIP All_stages, variable = mProgressRoleIndex: " + AgentPartnerEnum.PARTNER);
        }
        gLogger.d(TAG, "variable = mSkipType: " + mSkipType.toString());

        return true;
    }

    private SKIP_TYPE getSkipTypeV2(String role) {
        gLogger.d(TAG, "state = getSkipTypeV2, role = " + role.toString());
        // None is what comes back when all SHA256_1 groups match but SHA256_2 differs, or when any
        // group differs.
        SKIP_TYPE skipType = SKIP_TYPE.None;

        List<MapKey> mapKeyListTargetSha1 = new ArrayList<>();
        List<MapKey> mapKeyListTargetSha2 = new ArrayList<>();
        boolean isAllShaOneEqual = true;
        boolean isSha2Equal = true;
        MapKey mapKeyLastTargetSha2 = new MapKey();

        // generateCmd stores at most one SHA256_2 key per role, so this yields that single key.
        for(MapKey mk: mTargetSHA256_2.keySet()) {
            if(mk.Role.equals(role)) {
                mapKeyListTargetSha2.add(mk);
                mapKeyLastTargetSha2 = mk;
            }
        }
        // No SHA256_2 key means the role's first partition was erased and nothing was compared.
        if (mapKeyListTargetSha2.size() == 0) {
            gLogger.d(TAG, "variable = mapKeyListTargetSha2.size() is 0");
            return SKIP_TYPE.Erase_stages;
        }

        for(MapKey mk: mTargetSHA256_1.keySet()) {
            if(mk.Role.equals(role)) {
                mapKeyListTargetSha1.add(mk);
            }
        }

        // A match clears mIsDiff on the last unerased partition; a mismatch leaves it as it was.
        for(MapKey mk:mapKeyListTargetSha2) {
            if(!Arrays.equals(mTargetSHA256_2.get(mk), mRealSHA256_2.get(mk))) {
                isSha2Equal = false;
                gLogger.d(TAG, "variable = SHA2 address: " + mk.Addr + ", role: " + mk.Role + ", isSha2Equal: " + false);
            } else {
                gLogger.d(TAG, "variable = SHA2 address: " + mk.Addr + ", role: " + mk.Role + ", mIsDiff: " + false);
                mTargetSHA256_2_pd.get(mk).mIsDiff = false;
            }
        }
        gLogger.d(TAG, "variable = isSha2Equal : " + isSha2Equal);

        // With no groups, only the last unerased partition was hashed, and its match is enough for
        // Erase_stages.
        if((isSha2Equal) && (mapKeyListTargetSha1.size() == 0)) {
            gLogger.d(TAG, "state = mapKeyListTargetSha1.size() is 0");
            return SKIP_TYPE.Erase_stages;
        }

        for(MapKey mk:mapKeyListTargetSha1) {
            if(!Arrays.equals(mTargetSHA256_1.get(mk), mRealSHA256_1.get(mk))) {
                isAllShaOneEqual = false;
                gLogger.d(TAG, "variable = SHA1 address: " + mk.Addr + ", role: " + mk.Role + ", mIsDiff: " + true + ", isAllShaOneEqual: " + false);
            } else {
                ArrayList<PARTITION_DATA> pds_sha1 = mTargetSHA256_1_pds.get(mk);
                for(PARTITION_DATA pd_sha1 : pds_sha1) {
                    pd_sha1.mIsDiff = false;
                    gLogger.d(TAG, "variable = SHA1 address: " + mk.Addr + ", role: " + mk.Role + ", mIsDiff: " + false);
                }
            }
        }
        gLogger.d(TAG, "variable = isAllShaOneEqual : " + isAllShaOneEqual);

        if(isAllShaOneEqual) {
            if(isSha2Equal) {
                // All_stages needs the matched partition to be the list's final entry; if entries
                // follow it, Erase_stages is returned instead.
                if(Arrays.equals(mTheLastPd.get(role).mAddr, mTargetSHA256_2_pd.get(mapKeyLastTargetSha2).mAddr)) {
                    return SKIP_TYPE.All_stages;
                } else {
                    return SKIP_TYPE.Erase_stages;
                }
            }
        }
        else {
            //Some SHA256_1 differs: mark all partitions of that role's device list as different.
            gLogger.d(TAG,"step = reset all partition mIsDiff = true");
            // Maps the role back to the list genRacePackets used: role 0 with the agent on the
            // right, or role 1 with the agent on the left, selects the right list.
            if(role.equals(String.valueOf(0)) == mOtaMgr.checkAgentIsRight()) {
                ArrayList<PARTITION_DATA> pds_tmp = new ArrayList<>(getTwsRightDeviceDiffPartitions().values());
                for(PARTITION_DATA pds: pds_tmp)
                {
                    pds.mIsDiff = true;
                }
            }
            else
            {
                ArrayList<PARTITION_DATA> pds_tmp = new ArrayList<>(getTwsLeftDeviceDiffPartitions().values());
                for(PARTITION_DATA pds: pds_tmp)
                {
                    pds.mIsDiff = true;
                }
            }
        }

        return skipType;
    }
}
