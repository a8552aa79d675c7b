/*
 * Works out which changed partitions of a single device still need erasing and programming. It
 * asks the device for SHA-256 digests of flash ranges and compares them with digests of the new
 * image. genRacePackets builds up to two digest requests for the AGENT role through generateCmd:
 * one for the last partition not marked erased, and one spanning the unerased partitions before
 * it. parsePayloadAndCheckCompeted stores each reported digest and marks its request Success or
 * NotSend. Once every request has succeeded, isCompleted calls getSkipType, which clears mIsDiff
 * on partitions whose digests match and sets mSkipType.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage.SKIP_TYPE;
import com.lorvevel.libutils.ContentConcatenater;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.SHA256;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class FotaStage_13_ComparePartition extends FotaStage {
    /**
     * Keys are the hex address followed by the hex role, the same string
     * parsePayloadAndCheckCompeted builds from a response to find which digest it answers.
     */
    private HashMap<Byte, String> mTargetSHA256_1_mapKey, mTargetSHA256_2_mapKey;
    /**
     * Partitions whose data is folded into the SHA256_1 digest, in list order.
     */
    private HashMap<Byte, ArrayList<PARTITION_DATA>> mTargetSHA256_1_pds;
    private HashMap<Byte, PARTITION_DATA> mTargetSHA256_2_pd;
    /**
     * Last partition of the list, compared by address with the SHA256_2 partition to tell whether
     * anything follows it.
     */
    private HashMap<Byte, PARTITION_DATA> mTheLastPd;
    /**
     * Index of the SHA256_2 partition in the list; getSkipType compares it with the size of the
     * SHA256_1 partition list.
     */
    private HashMap<Byte, Integer> mTargetSHA256_2_idx;

    /**
     * Target digests come from the image data, while Real digests are the ones the device
     * reported.
     */
    private HashMap<Byte, byte[]> mTargetSHA256_1, mTargetSHA256_2;
    private HashMap<Byte, byte[]> mRealSHA256_1, mRealSHA256_2;

    /**
     * Progress numbers shown as "Comparing: n / total".
     */
    private int mInitialQueuedSize = 0, mResonseCounter = 0;

    public FotaStage_13_ComparePartition(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "13_ComparePartition";
        mRaceId = 1073;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.ComparePartition;
    }


    @Override
    public final void genRacePackets() {
        // All maps are recreated here, so a second run does not mix in digests from an earlier
        // one.
        mTargetSHA256_1_mapKey = new HashMap<>();
        mTargetSHA256_2_mapKey = new HashMap<>();
        mTargetSHA256_1_pds = new HashMap<>();
        mTargetSHA256_2_pd = new HashMap<>();
        mTheLastPd = new HashMap<>();
        mTargetSHA256_2_idx = new HashMap<>();

        mTargetSHA256_1 = new HashMap<>();
        mTargetSHA256_2 = new HashMap<>();
        mRealSHA256_1 = new HashMap<>();
        mRealSHA256_2 = new HashMap<>();

        byte[] arr = new byte[4096];
        Arrays.fill(arr, (byte) 0xff);

        try {
            // An empty list makes get(0) throw, so it ends in the catch below and reports
            // EXCEPTION.
            ArrayList<PARTITION_DATA> pds = new ArrayList<>(getSingleDeviceDiffPartitions().values());
            // When every partition is already erased, no request is queued, and getSkipType
            // later returns Erase_stages because there is no SHA256_2 target.
            if (!pds.get(0).mIsErased || !isAllErased(pds)) {
                byte role = (byte) AgentPartnerEnum.AGENT.ordinal();
                generateCmd(role, pds);
            }
        } catch (Exception e) {
            mErrorCode = FotaErrorEnum.EXCEPTION;
            gLorvevelFotaListenerMgr.notifyAppListenerError(mFotaStageIndex, mErrorCode, e.getMessage());
            return;
        }

        // Captured after queuing so the progress total is 0, 1 or 2 requests.
        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    private void generateCmd(Byte role, ArrayList<PARTITION_DATA> pds) {
        // Example: for A, B (unerased) and C (erased), the backward scan skips C and stops at B
        // with idx 1, so B becomes the SHA256_2 target and A alone forms SHA256_1.
        int idx = pds.size() - 1;
        mTheLastPd.put(role, pds.get(idx));

        // for target sha256_2, find the last partition need erase
        for (idx = idx; idx >= 0; idx--) {
            if (pds.get(idx).mIsErased) continue;
            break;
        }

        // idx is -1 here only when every partition is erased, and then no request is built.
        if (idx >= 0) {
            // we found a partition need to erase at idx
            PARTITION_DATA pd = pds.get(idx);
            mTargetSHA256_2_pd.put(role, pd);
            mTargetSHA256_2_idx.put(role, idx);

            byte[] addr = pd.mAddr;
            String _mapKey = Converter.byte2HexStr(addr);
            mTargetSHA256_2_mapKey.put(role, _mapKey + Converter.byte2HexStr(role));
            mTargetSHA256_2.put(role, pd.mSHA256);

            // Asks for the digest of exactly this partition's length, starting at its address.
            byte[] byteLen = Converter.intToByteArray(pd.mDataLen);

            gLogger.d(TAG, "target role: " + Converter.byte2HexStr(role));
            gLogger.d(TAG, "target sha256_2_addr: " + Converter.byte2HexStr(addr));
            gLogger.d(TAG, "target sha256_2_byteLen: " + Converter.byte2HexStr(byteLen));
            gLogger.d(TAG, "target targetSHA256_2: " + Converter.byte2HexStr(pd.mSHA256));

            RaceCmdGetStoragePartitionSHA256 race = new RaceCmdGetStoragePartitionSHA256(role, mOtaMgr.getFotaStorageType(), addr, byteLen);
            mCmdPacketQueue.offer(race);
            mCmdPacketMap.put(mTargetSHA256_2_mapKey.get(role), race);
        }
        // else: for the partition arr, nothing found to be erased

        if (idx > 0) {
            // we need to check sha256_1
            // concatenate the data of the partitions before idx, up to the first erased one
            ArrayList<PARTITION_DATA> pds1 = new ArrayList<>();
            mTargetSHA256_1_pds.put(role, pds1);

            byte[] data = new byte[0];
            // Stops at the first erased partition, so pds1 can be shorter than idx; getSkipType
            // then reports no skip because the sizes differ.
            for (int i = 0; i < idx; i++) {
                PARTITION_DATA pd = pds.get(i);
                if (pd.mIsErased) break;

                pds1.add(pd);
                data = ContentConcatenater.concatenateByteArrays(data, pd.mData);
            }

            mTargetSHA256_1.put(role, SHA256.calculate(data));

            // One request covers the whole prefix: it starts at the first partition's address and
            // spans the summed lengths.
            byte[] addr = pds.get(0).mAddr;
            String _mapKey = Converter.byte2HexStr(addr);
            mTargetSHA256_1_mapKey.put(role, _mapKey + Converter.byte2HexStr(role));

            int sumLen = 0;
            for (PARTITION_DATA pd : mTargetSHA256_1_pds.get(role))
                sumLen += pd.mDataLen;

            // With zero total length, both digests are set to empty arrays so they compare equal
            // without a request, and the return skips queuing one.
            if (sumLen == 0) {
                mTargetSHA256_1.put(role, new byte[0]);
                mRealSHA256_1.put(role, new byte[0]);
                return;
            }

            byte[] byteLen = Converter.intToByteArray(sumLen);

            RaceCmdGetStoragePartitionSHA256 race = new RaceCmdGetStoragePartitionSHA256(role, mOtaMgr.getFotaStorageType(), addr, byteLen);
            mCmdPacketQueue.offer(race);
            mCmdPacketMap.put(mTargetSHA256_1_mapKey.get(role), race);

            gLogger.d(TAG, "target role: " + Converter.byte2HexStr(role));
            gLogger.d(TAG, "target sha256_1_addr: " + Converter.byte2HexStr(addr));
            gLogger.d(TAG, "target sha256_1_byteLen: " + Converter.byte2HexStr(byteLen));
            gLogger.d(TAG, "target targetSHA256_1: " + Converter.byte2HexStr(mTargetSHA256_1.get(role)));
        }
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        // Counts every response, including ones with non-zero status.
        mResonseCounter++;
        gLorvevelFotaListenerMgr.notifyAppListenerStatus(String.format(Locale.US, "Comparing: %d / %d", mResonseCounter, mInitialQueuedSize));

        // Payload layout read here: storage type at 7, role at 8, 4-byte address at 9, 4-byte
        // length at 13 and 32-byte digest at 17.
        byte storageType = payload[7];
        byte role = payload[8];
        byte[] addr = new byte[4];
        System.arraycopy(payload, 9, addr, 0, 4);
        byte[] byteLen = new byte[4];
        System.arraycopy(payload, 13, byteLen, 0, 4);
        byte[] sha256 = new byte[32];
        System.arraycopy(payload, 17, sha256, 0, 32);

        gLogger.d(TAG, "resp storageType " + Converter.byte2HexStr(storageType));
        gLogger.d(TAG, "resp role: " + Converter.byte2HexStr(role));
        gLogger.d(TAG, "resp partitionAddress: " + Converter.byte2HexStr(addr));
        gLogger.d(TAG, "resp partitionLength: " + Converter.byte2HexStr(byteLen));
        gLogger.d(TAG, "resp sha256: " + Converter.byte2HexStr(sha256));

        // If the key matches neither target, no digest is stored, but the packet status is still
        // updated when the map holds that key.
        String _mapKey = Converter.byte2HexStr(addr) + Converter.byte2HexStr(role);
        if (_mapKey.equals(mTargetSHA256_1_mapKey.get(role)))
            mRealSHA256_1.put(role, sha256);
        else if (_mapKey.equals(mTargetSHA256_2_mapKey.get(role)))
            mRealSHA256_2.put(role, sha256);

        RacePacket _packet = mCmdPacketMap.get(_mapKey);
        if (_packet != null) {
            // NotSend keeps isCompleted returning false for this request.
            if (status == 0)
                _packet.setPacketStatusEnum(PacketStatusEnum.Success);
            else
                _packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }


    @Override
    public final boolean isCompleted() {
        // Returns false while any request has not succeeded, logging its address and role.
        for (RacePacket packet : mCmdPacketMap.values()) {
            PacketStatusEnum status = packet.getPacketStatusEnum();
            if (status != PacketStatusEnum.Success) {
                RaceCmdGetStoragePartitionSHA256 _packet = (RaceCmdGetStoragePartitionSHA256) packet;
                String msg = "addr is not resp yet: addr = " + Converter.byte2HexStr(_packet.getAddr()) + ", role = " + Converter.byte2HexStr(_packet.getRole());
                gLogger.d(TAG, msg);
                return false;
            }
        }

        SKIP_TYPE skipType = getSkipType((byte) AgentPartnerEnum.AGENT.ordinal());
        // Because this is fixed at All_stages, an All_stages result sets mSkipType to All_stages,
        // Erase_stages sets it to Erase_stages, and None leaves it unchanged.
        SKIP_TYPE singleChipSkipType = SKIP_TYPE.All_stages;

        if (skipType == SKIP_TYPE.All_stages) {
            if (singleChipSkipType == SKIP_TYPE.All_stages || singleChipSkipType == SKIP_TYPE.Erase_stages)
                mSkipType = SKIP_TYPE.All_stages;
            else
                mSkipType = SKIP_TYPE.Program_stages;
        } else if (skipType == SKIP_TYPE.Erase_stages) {
            if (singleChipSkipType == SKIP_TYPE.All_stages || singleChipSkipType == SKIP_TYPE.Erase_stages)
                mSkipType = SKIP_TYPE.Erase_stages;
        }

        return true;
    }

    /**
     * Continuing A, B, C: if B's digest matches, B.mIsDiff becomes false; if A's matches too,
     * A.mIsDiff becomes false. Since the size of [A] equals idx 1 and the last partition C differs
     * from B, the result is Erase_stages.
     */
    final SKIP_TYPE getSkipType(Byte role) {
        SKIP_TYPE skipType = SKIP_TYPE.None;
        if (mTargetSHA256_2.containsKey(role)) {
            gLogger.d(TAG, "role: " + Converter.byte2HexStr(role));
            gLogger.d(TAG, "mTargetSHA256_2: " + Converter.byte2HexStr(mTargetSHA256_2.get(role)));
            gLogger.d(TAG, "mRealSHA256_2: " + Converter.byte2HexStr(mRealSHA256_2.get(role)));
            // A missing device digest yields null, which never equals the target, so mIsDiff stays
            // as it was.
            if (Arrays.equals(mTargetSHA256_2.get(role), mRealSHA256_2.get(role)))
                mTargetSHA256_2_pd.get(role).mIsDiff = false;

            if (!mTargetSHA256_1.containsKey(role)) {
                if (!mTargetSHA256_2_pd.get(role).mIsDiff)
                    skipType = SKIP_TYPE.Erase_stages;
            } else {
                gLogger.d(TAG, "mTargetSHA256_1: " + Converter.byte2HexStr(mTargetSHA256_1.get(role)));
                gLogger.d(TAG, "mRealSHA256_1: " + Converter.byte2HexStr(mRealSHA256_1.get(role)));
                if (Arrays.equals(mTargetSHA256_1.get(role), mRealSHA256_1.get(role))) {
                    for (PARTITION_DATA pd : mTargetSHA256_1_pds.get(role))
                        pd.mIsDiff = false;

                    // The size equals idx only when no erased partition broke the prefix before
                    // the SHA256_2 partition.
                    if (!mTargetSHA256_2_pd.get(role).mIsDiff
                            && mTargetSHA256_1_pds.get(role).size() == mTargetSHA256_2_idx.get(role)) {
                        // When the SHA256_2 partition is also the last one, everything matched and
                        // all stages can be skipped; otherwise the trailing partitions are already
                        // erased and only erasing is skipped.
                        if (Arrays.equals(mTheLastPd.get(role).mAddr, mTargetSHA256_2_pd.get(role).mAddr))
                            skipType = SKIP_TYPE.All_stages;
                        else
                            skipType = SKIP_TYPE.Erase_stages;
                    }
                }
            }
        } else {
            // No SHA256_2 target means every partition was already erased, so erasing is skipped.
            skipType = SKIP_TYPE.Erase_stages;
        }
        return skipType;
    }

    // 1073
    class RaceCmdGetStoragePartitionSHA256 extends RacePacket {
        private byte[] mPartitionAddr;
        private byte[] mPartitionLength;
        private byte mRole;
        private byte mStorageType;

        public RaceCmdGetStoragePartitionSHA256(byte role, byte storageType, byte[] partitionAddr, byte[] partitionLength) {
            super(RaceType.CMD_NEED_RESP, mRaceId, null);
            this.mPartitionAddr = partitionAddr;
            this.mPartitionLength = partitionLength;
            this.mRole = role;
            this.mStorageType = storageType;
            // Payload is 10 bytes: storage type, role, then the first 4 bytes each of address and
            // length.
            byte[] payload = new byte[2 + 4 + 4];
            payload[0] = storageType;
            payload[1] = role;
            System.arraycopy(partitionAddr, 0, payload, 2, 4);
            System.arraycopy(this.mPartitionLength, 0, payload, 6, 4);
            super.setPayload(payload);
            // Stores the address so isCompleted can log which request is still pending.
            setAddr(partitionAddr);
        }

        public final byte getRole() {
            return mRole;
        }

        public final byte getStorageType() {
            return mStorageType;
        }
    }
}
