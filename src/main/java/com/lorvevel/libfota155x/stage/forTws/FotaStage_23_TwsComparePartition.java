/*
 * Checks which firmware partitions on the agent and partner earbuds already match the new image,
 * so later stages can skip erasing or writing them. genRacePackets picks each role's partition
 * list. generateCmd then queues up to two hash requests per role: one for the last filled
 * partition (target2) and one for the filled run before it, starting at the first partition
 * (target1). Each request is keyed by address hex plus role hex. parsePayloadAndCheckCompeted
 * stores returned hashes under those keys and marks the matching packet. Once every packet is
 * Success, isCompleted runs getSkipType for both roles and combines the results into mSkipType and
 * mPartnerSkipType.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.fota.RaceCmdGetStoragePartitionSHA256;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage;
import com.lorvevel.libutils.ContentConcatenater;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.SHA256;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class FotaStage_23_TwsComparePartition extends FotaStage {

    // agent and partner HashMap HashMap<role,data>
    private HashMap<Byte, String> mTargetSHA256_1_mapKey;
    /**
     * Per-role lookup keys of the target2 request, built like the target1 keys above as address
     * hex followed by role hex; the response handler rebuilds the same string to tell target1 from
     * target2.
     */
    private HashMap<Byte, String> mTargetSHA256_2_mapKey;
    /**
     * Per role, the partitions whose data went into the target1 hash; getSkipType clears mIsDiff
     * on all of them when target1 matches.
     */
    private HashMap<Byte, ArrayList<PARTITION_DATA>> mTargetSHA256_1_pds;
    /**
     * Per role, the target2 partition; getSkipType reads its mIsDiff being false as a target2
     * match.
     */
    private HashMap<Byte, PARTITION_DATA> mTargetSHA256_2_pd;
    /**
     * Per role, the last partition of the list, erased or not; target2 must have this address for
     * All_stages.
     */
    private HashMap<Byte, PARTITION_DATA> mTheLastPd;
    /**
     * True when the target1 run stopped at an erased partition before reaching target2.
     */
    private HashMap<Byte, Boolean> mTargetSHA256_1_hasGap;

    /**
     * Expected hashes (target) and hashes reported by the device (real), per role; a missing real
     * entry is null and compares unequal in Arrays.equals.
     */
    private HashMap<Byte, byte[]> mTargetSHA256_1, mTargetSHA256_2, mRealSHA256_1, mRealSHA256_2;
    /**
     * Drive the progress text "Comparing: n / total", where total is the queue size after
     * generation.
     */
    private int mInitialQueuedSize = 0, mResonseCounter = 0;

    public FotaStage_23_TwsComparePartition(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);

        TAG = "23_TwsComparePartition";
        mRaceId = 1073;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.TwsComparePartition;
    }

    @Override
    public final void genRacePackets() {

        // init data
        mTargetSHA256_1_mapKey = new HashMap<Byte, String>();
        mTargetSHA256_2_mapKey = new HashMap<Byte, String>();
        mTargetSHA256_1_pds = new HashMap<Byte, ArrayList<FotaStage.PARTITION_DATA>>();
        mTargetSHA256_2_pd = new HashMap<Byte, FotaStage.PARTITION_DATA>();
        mTheLastPd = new HashMap<Byte, FotaStage.PARTITION_DATA>();
        mTargetSHA256_1_hasGap = new HashMap<Byte, Boolean>();
        mTargetSHA256_1 = new HashMap<Byte, byte[]>();
        mTargetSHA256_2 = new HashMap<Byte, byte[]>();
        mRealSHA256_1 = new HashMap<Byte, byte[]>();
        mRealSHA256_2 = new HashMap<Byte, byte[]>();

        Arrays.fill(new byte[4096], (byte) 0xFF);

        try {
            ArrayList<PARTITION_DATA> agentPartitionDatas;
            ArrayList<PARTITION_DATA> partnerPartitionDatas;
            // The agent gets the right device's diff partitions when checkAgentIsRight is true,
            // otherwise the left's; the partner gets the other side.
            if (mOtaMgr.checkAgentIsRight()) {
                agentPartitionDatas = new ArrayList<>(this.getTwsRightDeviceDiffPartitions().values());
                partnerPartitionDatas = new ArrayList<>(this.getTwsLeftDeviceDiffPartitions().values());
            } else {
                agentPartitionDatas = new ArrayList<>(this.getTwsLeftDeviceDiffPartitions().values());
                partnerPartitionDatas = new ArrayList<>(this.getTwsRightDeviceDiffPartitions().values());
            }

            // No command is queued for a role whose partitions are all erased, and getSkipType
            // later returns Erase_stages for it. An empty list throws
            // here and is reported as EXCEPTION.
            boolean isAllPartitionAreErased = agentPartitionDatas.get(0).mIsErased && isAllErased(agentPartitionDatas);
            if (isAllPartitionAreErased == false) {
                generateCmd((byte) AgentPartnerEnum.AGENT.ordinal(), agentPartitionDatas);
            }

            isAllPartitionAreErased = partnerPartitionDatas.get(0).mIsErased && isAllErased(partnerPartitionDatas);
            if (isAllPartitionAreErased == false) {
                generateCmd((byte) AgentPartnerEnum.PARTNER.ordinal(), partnerPartitionDatas);
            }
        } catch (Exception ex) {
            // On failure the error goes to the app listener and the method returns before the
            // progress counters are reset.
            mErrorCode = FotaErrorEnum.EXCEPTION;
            gLorvevelFotaListenerMgr.notifyAppListenerError(
                    mFotaStageIndex,
                    mErrorCode,
                    ex.getMessage());
            return;
        }

        // comparing progress related
        mInitialQueuedSize = this.mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    /**
     * Queues the hash requests for one role. Example: partitions [A filled, B filled, C erased, D
     * filled, E erased] give lastFilledIdx 3, so target2 is D. The target1 loop takes A and B,
     * breaks at C, sets hasGap true (2 < 3) and asks for the hash of A+B from A's address.
     */
    private void generateCmd(Byte role, ArrayList<PARTITION_DATA> partitionDatas) {
        final int partitionCnt = partitionDatas.size();

        // Recorded whether or not it is erased; getSkipType compares its address with target2's.
        mTheLastPd.put(role, partitionDatas.get(partitionCnt - 1));

        // find target2
        int lastFilledIdx = -1;
        // Scans from the end for the last partition that is not erased; stays -1 only when every
        // partition is erased, and then nothing is queued.
        for (int idx = partitionCnt - 1; idx >= 0; --idx) {
            if (partitionDatas.get(idx).mIsErased == false) {
                lastFilledIdx = idx;
                break;
            }
        }

        if (lastFilledIdx >= 0) {
            PARTITION_DATA pd = partitionDatas.get(lastFilledIdx);
            mTargetSHA256_2_pd.put(role, pd);

            byte[] sha256_2_addr = pd.mAddr;
            // The same string parsePayloadAndCheckCompeted builds from the response, so one
            // address is tracked separately per role.
            mTargetSHA256_2_mapKey.put(role, Converter.byte2HexStr(sha256_2_addr) + Converter.byte2HexStr(role));
            // The expected target2 hash is the partition's stored mSHA256, not one computed here.
            mTargetSHA256_2.put(role, pd.mSHA256);
            byte[] sha256_2_byteLen = Converter.intToByteArray(pd.mDataLen);

            gLogger.d(TAG, "target role: " + Converter.byte2HexStr(role));
            gLogger.d(TAG, "target sha256_2_addr: " + Converter.byte2HexStr(sha256_2_addr));
            gLogger.d(TAG, "target sha256_2_byteLen: " + Converter.byte2HexStr(sha256_2_byteLen));
            gLogger.d(TAG, "target targetSHA256_2: " + Converter.byte2HexStr(pd.mSHA256));

            RaceCmdGetStoragePartitionSHA256 racePacket = new RaceCmdGetStoragePartitionSHA256(
                    role,
                    mOtaMgr.getFotaStorageType(),
                    sha256_2_addr,
                    sha256_2_byteLen);
            // Queued for sending and also registered in mCmdPacketMap, which isCompleted scans for
            // packets not yet marked Success.
            this.mCmdPacketQueue.offer(racePacket);
            this.mCmdPacketMap.put(mTargetSHA256_2_mapKey.get(role), racePacket);
        }

        // find target1
        if (lastFilledIdx > 0) {
            ArrayList<PARTITION_DATA> t1pds = new ArrayList<>();
            mTargetSHA256_1_pds.put(role, t1pds);
            byte[] t1_data = new byte[0];
            // Concatenates partition data from index 0 up to but not including target2, stopping
            // at the first erased partition, so the hash covers one contiguous filled run.
            for (int idx = 0; idx < lastFilledIdx; ++idx) {
                PARTITION_DATA pd = partitionDatas.get(idx);
                if (pd.mIsErased)
                    break;
                t1pds.add(pd);
                t1_data = ContentConcatenater.concatenateByteArrays(t1_data, pd.mData);
            }
            mTargetSHA256_1_hasGap.put(role, t1pds.size() < lastFilledIdx);
            // The expected target1 hash is computed locally over the concatenated data.
            mTargetSHA256_1.put(role, SHA256.calculate(t1_data));

            // The request starts at the first partition's address and covers the sum of mDataLen
            // over the collected partitions.
            byte[] sha256_1_addr = partitionDatas.get(0).mAddr;
            mTargetSHA256_1_mapKey.put(role, Converter.byte2HexStr(sha256_1_addr) + Converter.byte2HexStr(role));
            int byteLenInt = 0;
            for (PARTITION_DATA pd : mTargetSHA256_1_pds.get(role)) {
                byteLenInt += pd.mDataLen;
            }

            // if there are no data need to calc hash
            if (byteLenInt == 0) {
                // With nothing to hash (for example partition 0 is erased, so t1pds is empty),
                // target and real are both set to empty arrays. getSkipType then sees them as
                // equal, and no request is queued; hasGap is already true in that example.
                mTargetSHA256_1.put(role, new byte[0]);
                mRealSHA256_1.put(role, new byte[0]);
                return;
            }

            byte[] sha256_1_byteLen = Converter.intToByteArray(byteLenInt);

            RaceCmdGetStoragePartitionSHA256 racePacket = new RaceCmdGetStoragePartitionSHA256(
                    role,
                    mOtaMgr.getFotaStorageType(),
                    sha256_1_addr,
                    sha256_1_byteLen);
            this.mCmdPacketQueue.offer(racePacket);
            this.mCmdPacketMap.put(mTargetSHA256_1_mapKey.get(role), racePacket);

            gLogger.d(TAG, "target role: " + Converter.byte2HexStr(role));
            gLogger.d(TAG, "target sha256_1_addr: " + Converter.byte2HexStr(sha256_1_addr));
            gLogger.d(TAG, "target sha256_1_byteLen: " + Converter.byte2HexStr(sha256_1_byteLen));
            gLogger.d(TAG, "target targetSHA256_1: " + Converter.byte2HexStr(mTargetSHA256_1.get(role)));
        }
    }

    /**
     * Counts every response toward the progress text, even one whose key matches no queued packet.
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int racePacketId, byte[] responseBytes, byte status,
            int raceType) {

        gLogger.d(TAG, "resp status: " + status);
        ++mResonseCounter;
        gLorvevelFotaListenerMgr.notifyAppListenerStatus(
                String.format(Locale.US, "Comparing: %d / %d",
                        mResonseCounter,
                        mInitialQueuedSize));

        final byte STORAGE_LEN = 1, ROLE_LEN = 1, ADDR_LEN = 4, LENGTH_LEN = 4, SHA256_LEN = 32;
        // storage type is at offset 7 of the response
        int idx = 7;
        byte storageType = responseBytes[idx];
        idx += STORAGE_LEN;
        // After storage type come role at 8, address at 9 to 12, length at 13 to 16 and hash at 17
        // to 48; a response shorter than 49 bytes makes arraycopy throw.
        byte role = responseBytes[idx];
        idx += ROLE_LEN;
        byte[] partitionAddress = new byte[ADDR_LEN];
        System.arraycopy(responseBytes, idx, partitionAddress, 0, ADDR_LEN);
        idx += ADDR_LEN;
        byte[] partitionLength = new byte[LENGTH_LEN];
        System.arraycopy(responseBytes, idx, partitionLength, 0, LENGTH_LEN);
        idx += LENGTH_LEN;
        byte[] sha256 = new byte[SHA256_LEN];
        System.arraycopy(responseBytes, idx, sha256, 0, SHA256_LEN);

        gLogger.d(TAG, "resp storageType " + Converter.byte2HexStr(storageType));
        gLogger.d(TAG, "resp role: " + Converter.byte2HexStr(role));
        gLogger.d(TAG, "resp partitionAddress: " + Converter.byte2HexStr(partitionAddress));
        gLogger.d(TAG, "resp partitionLength: " + Converter.byte2HexStr(partitionLength));
        gLogger.d(TAG, "resp sha256: " + Converter.byte2HexStr(sha256));

        // The rebuilt key is tried against target1's key first; a key matching neither stores no
        // hash.
        String addr = Converter.byte2HexStr(partitionAddress) + Converter.byte2HexStr(role);
        if (addr.equals(mTargetSHA256_1_mapKey.get(role))) {
            mRealSHA256_1.put(role, sha256);
        } else if (addr.equals(mTargetSHA256_2_mapKey.get(role))) {
            mRealSHA256_2.put(role, sha256);
        }

        RacePacket racePacket = this.mCmdPacketMap.get(addr);
        if (racePacket != null) {
            // Status 0 marks the request done; any other status sets NotSend, which keeps
            // isCompleted returning false.
            if (status == 0) {
                racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            } else {
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        }
    }

    /**
     * Returns false while any queued request lacks Success; with nothing queued it goes straight
     * to the skip-type decision.
     */
    @Override
    public final boolean isCompleted() {

        for (RacePacket item : this.mCmdPacketMap.values()) {
            if (item.getPacketStatusEnum() != PacketStatusEnum.Success) {
                // check is all partitions are done
                RaceCmdGetStoragePartitionSHA256 racePacket = (RaceCmdGetStoragePartitionSHA256) item;
                String _addr = "addr is not resp yet: addr = "
                        + Converter.byte2HexStr(racePacket.getAddr())
                        + ", role = "
                        + Converter.byte2HexStr(racePacket.getRole());
                gLogger.d(TAG, _addr);
                return false;
            }
        }

        // get all partitions skipType
        ILorvevelFotaStage.SKIP_TYPE s_type = getSkipType((byte) AgentPartnerEnum.AGENT.ordinal()); // agent
        mPartnerSkipType = getSkipType((byte) AgentPartnerEnum.PARTNER.ordinal()); // partner
        // Default when neither branch below applies, for example agent None and partner None.
        mSkipType = ILorvevelFotaStage.SKIP_TYPE.Single_StateUpdate_stages;
        // check all stages skipType
        if (s_type == ILorvevelFotaStage.SKIP_TYPE.All_stages) {
            mSkipType = ILorvevelFotaStage.SKIP_TYPE.All_stages;
        }
        // if partner skipType is all_stages or erase_stages, then check agent skipType
        else if (mPartnerSkipType == ILorvevelFotaStage.SKIP_TYPE.All_stages
                || mPartnerSkipType == ILorvevelFotaStage.SKIP_TYPE.Erase_stages) {
            // if agent skipType is also erase_stages, then both skip erase stages
            if (s_type == ILorvevelFotaStage.SKIP_TYPE.Erase_stages) {
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.Erase_stages;
            } else {
                // For example agent None with partner Erase_stages gives Partner_Erase_stages.
                mSkipType = ILorvevelFotaStage.SKIP_TYPE.Partner_Erase_stages;
            }
        }
        return true;
    }

    /**
     * Returns Erase_stages when no target2 was requested, or when all requested hashes match and
     * target1 reaches target2 without a gap (a gap gives None). The
     * exception is when target1 also matched and target2 is the last partition, which gives
     * All_stages. Any mismatch gives None.
     */
    final ILorvevelFotaStage.SKIP_TYPE getSkipType(Byte role) {

        // Returned on every path that does not find a match.
        ILorvevelFotaStage.SKIP_TYPE skipType = ILorvevelFotaStage.SKIP_TYPE.None;

        if (mTargetSHA256_2.containsKey(role)) {
            gLogger.d(TAG, "mTargetSHA256_2_" + role + Converter.byte2HexStr(mTargetSHA256_2.get(role)));
            gLogger.d(TAG, "mRealSHA256_2" + role + Converter.byte2HexStr(mRealSHA256_2.get(role)));
            // A match is recorded only by clearing mIsDiff on target2's partition; the checks
            // below read that flag.
            if (Arrays.equals(mTargetSHA256_2.get(role), mRealSHA256_2.get(role))) {
                mTargetSHA256_2_pd.get(role).mIsDiff = false;
            }
        } else {
            // if target2 empty, then target1 also empty
            return ILorvevelFotaStage.SKIP_TYPE.Erase_stages;
        }

        // No target1 means target2 is the first partition (lastFilledIdx 0); then target2 alone
        // decides, and a match gives Erase_stages, never All_stages.
        if (mTargetSHA256_1.containsKey(role) == false) {
            if (mTargetSHA256_2_pd.get(role).mIsDiff == false) {
                return ILorvevelFotaStage.SKIP_TYPE.Erase_stages;
            }
        } else {
            // if both partitions are same, then skip all partitions
            gLogger.d(TAG, "mTargetSHA256_1: " + Converter.byte2HexStr(mTargetSHA256_1.get(role)));
            gLogger.d(TAG, "mRealSHA256_1: " + Converter.byte2HexStr(mRealSHA256_1.get(role)));
            if (Arrays.equals(mTargetSHA256_1.get(role), mRealSHA256_1.get(role))) {
                // Every partition hashed into target1 is marked unchanged on a match, even when
                // the result below stays None.
                Iterator<FotaStage.PARTITION_DATA> pdsIterator = mTargetSHA256_1_pds.get(role).iterator();
                while (pdsIterator.hasNext()) {
                    pdsIterator.next().mIsDiff = false;
                }

                // With a gap, partitions after the erased one were not hashed, so the role stays
                // None. Example: [A, B, erased C, D] with A+B and D both matching still returns
                // None.
                if (mTargetSHA256_1_hasGap.get(role)) {
                    return skipType;
                }

                if (mTargetSHA256_2_pd.get(role).mIsDiff == false) {
                    // Target2 being the last partition means every partition in the list was
                    // covered by a matching hash, as in [A, B, C] all matching.
                    if (Arrays.equals(mTheLastPd.get(role).mAddr, mTargetSHA256_2_pd.get(role).mAddr)) {
                        return ILorvevelFotaStage.SKIP_TYPE.All_stages;
                    }
                    // Target2 and target1 matched, but erased partitions follow target2.
                    return ILorvevelFotaStage.SKIP_TYPE.Erase_stages;
                }
            }
        }

        return skipType;
    }
}
