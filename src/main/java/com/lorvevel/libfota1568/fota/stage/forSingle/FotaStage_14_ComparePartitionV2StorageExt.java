/*
 * Asks the single device (role 0x00) for SHA-256 digests of regions of its FOTA storage and
 * compares them with digests computed locally from the partition data, to decide which later
 * stages can be skipped. genRacePackets rebuilds every map and queues the queries.
 * parsePayloadAndCheckCompeted stores each reported digest under the same address-and-role key as
 * its expected digest. isCompleted waits until every command in mCmdPacketMap has a successful
 * response, then getSkipTypeV2 pairs expected with reported digests, clears mIsDiff on matching
 * partitions and chooses mSkipType.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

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
import java.util.List;
import java.util.Locale;

public class FotaStage_14_ComparePartitionV2StorageExt extends FotaStage {

    /**
     * Two kinds of digest are kept: the "_1" maps cover groups of leading non-erased partitions,
     * and the "_2" maps cover only the last partition of that run. Target values are computed here
     * and real values come from responses; pairing relies on both using equal MapKey values.
     */
    private HashMap<MapKey, byte[]> mTargetSHA256_1; //< Address&Role, SHA256>
    private HashMap<MapKey, byte[]> mTargetSHA256_2; //< Address&Role, SHA256>
    private HashMap<MapKey, byte[]> mRealSHA256_1; //< Address&Role, SHA256>
    private HashMap<MapKey, byte[]> mRealSHA256_2; //< Address&Role, SHA256>
    /**
     * Lists the partitions under each group digest, so a matching group can clear mIsDiff on each
     * of them.
     */
    private HashMap<MapKey, ArrayList<PARTITION_DATA>> mTargetSHA256_1_pds; //< Address&Role, partition data covered by each SHA>
    private HashMap<MapKey, PARTITION_DATA> mTargetSHA256_2_pd; //< Address&Role, last non-erased partition data>
    /**
     * Keyed by String.valueOf of the role byte, so device 0x00 is stored under "0", which is the
     * role getSkipTypeV2 is called with.
     */
    private HashMap<String, PARTITION_DATA> mTheLastPd; //< Role, the last partition data>

    /**
     * The queued size is used only in the progress log, and the counter counts indications from
     * role 0x00, including repeated ones.
     */
    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;

    public FotaStage_14_ComparePartitionV2StorageExt(ILorvevelFotaMgr otaInterface) {
        super(otaInterface);
        this.mRaceId = 1073;
        this.mRaceRespType = RaceType.INDICATION;
        this.TAG = "14_CompareExt";
    }

    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = Compare Partition");
        mTargetSHA256_1_pds = new HashMap<>();
        mTargetSHA256_2_pd = new HashMap<>();
        mTheLastPd = new HashMap<>();
        mTargetSHA256_1 = new HashMap<>();
        mTargetSHA256_2 = new HashMap<>();
        mRealSHA256_1 = new HashMap<>();
        mRealSHA256_2 = new HashMap<>();

        byte[] payload4K = new byte[4096];
        Arrays.fill(payload4K, (byte) 0xFF);

        try {
            // An empty partition list makes get(0) throw; the exception is logged and the method
            // returns before the counters are reset. If the first partition is erased, no command
            // is queued.
            ArrayList<PARTITION_DATA> partitions = new ArrayList<>(getSingleDeviceDiffPartitions().values());

            if (!partitions.get(0).mIsErased) {
                // Only one device, package the commands.
                generateCmd((byte) 0x00, partitions);
            }
        } catch (Exception e) {
            gLogger.e(e);
            return;
        }

        // Taken after generation so the progress log reports responses against the number of
        // queued commands.
        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    private void generateCmd(Byte dev, ArrayList<PARTITION_DATA> partitions) {
        int totalSectors = partitions.size();
        // Records the last partition in the list whether or not it is erased, so getSkipTypeV2 can
        // tell whether the non-erased run reaches the end.
        mTheLastPd.put(String.valueOf(dev), partitions.get(totalSectors - 1));

        // Ends as the index of the last partition in the unbroken leading run of non-erased
        // partitions, or -1 if the first is erased. For example, erased flags [no, no, no, yes,
        // no] give 2.
        int sectorsNotErased = -1;
        for (int i = 0; i < totalSectors; i++) {
            if (partitions.get(i).mIsErased) {
                break;
            }
            sectorsNotErased = i;
        }

        if (sectorsNotErased >= 0) {
            PARTITION_DATA p = partitions.get(sectorsNotErased);
            byte[] addr = p.mAddr;
            byte[] len = Converter.intToByteArray(p.mDataLen);
            // Hex address followed by hex role, the same form parsePayloadAndCheckCompeted builds
            // from a response, so the response can find this command.
            String key = Converter.byte2HexStr(addr) + Converter.byte2HexStr(dev);

            // for SHA256
            MapKey mapKey = new MapKey();
            mapKey.Role = String.valueOf(dev);
            mapKey.Addr = Converter.byte2HexStr(addr);
            mTargetSHA256_2_pd.put(mapKey, p);
            mTargetSHA256_2.put(mapKey, p.mSHA256);
            RaceCmdGetStoragePartitionSHA256 cmd = new RaceCmdGetStoragePartitionSHA256(dev, mOtaMgr.getFotaStorageType(), addr, len);
            mCmdPacketQueue.offer(cmd);
            mCmdPacketMap.put(key, cmd);
        }

        // The partitions before the last non-erased one are hashed in groups, so this runs only
        // when the run holds at least two partitions.
        if (sectorsNotErased > 0) {
            ArrayList<PARTITION_DATA> partitionList = new ArrayList<>();
            byte[] data = new byte[0];
            // Sets how many partitions go into each group. For example, if getExtPartLen returns
            // 16384, each group holds 4 partitions.
            int numOf16KToSend = getExtPartLen() / 4096;
            MapKey mapKey = null;

            for (int i = 0; i < sectorsNotErased; ++i) {
                PARTITION_DATA p = partitions.get(i);
                // Trace with groups of 4 and sectorsNotErased = 6: i = 0 opens a group keyed by
                // partition 0's address and i = 3 closes it. i = 4 opens a second group, which is
                // closed at i = 5 as the last index, so it holds only partitions 4 and 5.
                int index = i % numOf16KToSend;
                if (index == 0) {
                    partitionList = new ArrayList<>();
                    data = new byte[0];
                    mapKey = new MapKey();
                    mapKey.Addr = Converter.byte2HexStr(p.mAddr);
                    mapKey.Role = String.valueOf(dev);
                }

                if (!p.mIsErased) {
                    partitionList.add(p);
                    data = ContentConcatenater.concatenateByteArrays(data, p.mData);
                }

                // The list and concatenated data are stored when a group fills or the loop reaches
                // its last index, so a short final group still gets a digest.
                if (index == (numOf16KToSend - 1) || i == sectorsNotErased - 1) {
                    mTargetSHA256_1_pds.put(mapKey, partitionList);
                    mTargetSHA256_1.put(mapKey, SHA256.calculate(data));
                }
            }

            // One query per group, starting at the group's first address, with a length equal to
            // the sum of the members' mDataLen. HashMap order makes the queue order arbitrary, but
            // responses are matched by key.
            for (ArrayList<PARTITION_DATA> pdList : mTargetSHA256_1_pds.values()) {
                if (pdList.size() > 0) {
                    byte[] addr = pdList.get(0).mAddr;
                    int dataLength = 0;
                    for (PARTITION_DATA data1 : pdList) {
                        dataLength += data1.mDataLen;
                    }
                    byte[] len = Converter.intToByteArray(dataLength);
                    String key = Converter.byte2HexStr(addr) + Converter.byte2HexStr(dev);
                    RaceCmdGetStoragePartitionSHA256 cmd = new RaceCmdGetStoragePartitionSHA256(dev, mOtaMgr.getFotaStorageType(), addr, len);
                    mCmdPacketQueue.offer(cmd);
                    mCmdPacketMap.put(key, cmd);
                }
            }
        }
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] data, byte deviceRole, int raceType) {
        // Process collected data.
        if (raceType != RaceType.INDICATION) {
            gLogger.d(TAG, "state = raceType: " + raceType);
            return false;
        }

        if (deviceRole != 0x00) {
            return false;
        }

        mResonseCounter++;

        gLogger.d(TAG, "state = " + String.format(Locale.US, "Comparing: %d / %d", mResonseCounter, mInitialQueuedSize));

        // Response layout used here: role at byte 8, address at bytes 9 to 12, length at bytes 13
        // to 16, and the 32-byte digest at bytes 17 to 48.
        byte status = data[7];
        byte role = data[8];
        byte[] addr = new byte[4];
        System.arraycopy(data, 9, addr, 0, 4);
        String key = Converter.byte2HexStr(addr) + Converter.byte2HexStr(role);
        MapKey mapKey = new MapKey();
        mapKey.Addr = Converter.byte2HexStr(addr);
        mapKey.Role = String.valueOf(role);

        // Ignore a response to a command that was already answered.
        RacePacket cmd = mCmdPacketMap.get(key);
        if (cmd != null) {
            if (cmd.isRespStatusSuccess()) {
                return false;
            }
            cmd.setIsRespStatusSuccess();
        }

        byte[] len = new byte[4];
        System.arraycopy(data, 13, len, 0, 4);

        byte[] sha256 = new byte[32];
        System.arraycopy(data, 17, sha256, 0, 32);
        // A digest is stored only under keys that have an expected value, so responses for unknown
        // regions are ignored.
        if (mTargetSHA256_1.containsKey(mapKey)) {
            mRealSHA256_1.put(mapKey, sha256);
        }
        if (mTargetSHA256_2.containsKey(mapKey)) {
            mRealSHA256_2.put(mapKey, sha256);
        }
        return true;
    }

    @Override
    public final boolean isCompleted() {
        // Are all the results collected?
        for (RacePacket pkt : mCmdPacketMap.values()) {
            // Any unanswered command keeps the stage waiting; the comparison runs only once
            // everything has arrived.
            if (!pkt.isRespStatusSuccess()) {
                return false;
            }
        }

        // Start to figure out SKIP_TYPE.

        gLogger.d(TAG, "state = all resp collected");

            // Only role "0" is evaluated, and the client side is fixed to All_stages. So an agent
            // result of All_stages gives All_stages, Erase_stages gives Erase_stages, and None
            // leaves mSkipType unchanged.
            SKIP_TYPE agentSkipType = getSkipTypeV2(String.valueOf(0));
            SKIP_TYPE clientSkipType = SKIP_TYPE.All_stages;

            gLogger.d(TAG, "state = agentSkipType: " + agentSkipType.toString());
            gLogger.d(TAG, "state = clientSkipType: " + clientSkipType);

            if (agentSkipType == SKIP_TYPE.All_stages) {
                if (clientSkipType == SKIP_TYPE.All_stages || clientSkipType == SKIP_TYPE.Erase_stages) {
                    mSkipType = SKIP_TYPE.All_stages;
                } else {
                    mSkipType = SKIP_TYPE.Program_stages;
                }
            } else if (agentSkipType == SKIP_TYPE.Erase_stages) {
                if (clientSkipType == SKIP_TYPE.All_stages || clientSkipType == SKIP_TYPE.Erase_stages) {
                    mSkipType = SKIP_TYPE.Erase_stages;
                }
            }
        return true;
    }

    /**
     * Returns Erase_stages when the role has no non-erased leading partition, or when the
     * last-partition digest matches and there are no groups. Returns All_stages when every digest
     * matches and the last non-erased partition is the final partition; if it is not the final
     * partition, Erase_stages is returned instead. Otherwise returns None.
     */
    private SKIP_TYPE getSkipTypeV2(final String role) {
        SKIP_TYPE rt = SKIP_TYPE.None;
        List<MapKey> devKeys1 = new ArrayList<>();
        List<MapKey> devKeys2 = new ArrayList<>();
        // Ends as the last matching key; for a single device only one last-partition key exists
        // per role.
        MapKey mapKey2 = new MapKey();
        for (MapKey key : mTargetSHA256_2.keySet()) {
            if (key.Role.equals(role)) {
                devKeys2.add(key);
                mapKey2 = key;
            }
        }

        if (devKeys2.size() == 0) {
            return SKIP_TYPE.Erase_stages;
        }

        for (MapKey key : mTargetSHA256_1.keySet()) {
            if (key.Role.equals(role)) {
                devKeys1.add(key);
            }
        }


        boolean isSha2Equal = true;
        for (MapKey key : devKeys2) {
            byte[] targetSha256 = mTargetSHA256_2.get(key);
            byte[] realSha256 = mRealSHA256_2.get(key);

            // A missing reported digest is null, so Arrays.equals fails and the region counts as
            // different.
            if (Arrays.equals(targetSha256, realSha256)) {
                // is the same partition
                gLogger.d(TAG, "variable = SHA2 address: " + key.Addr + ", role: " + key.Role + ", mIsDiff: false");
                mTargetSHA256_2_pd.get(key).mIsDiff = false;
            } else {
                gLogger.d(TAG, "variable = SHA2 address: " + key.Addr + ", role: " + key.Role + ", isSha2Equal: false");
                isSha2Equal = false;
            }
        }
        if (isSha2Equal && devKeys1.size() == 0) {
            return SKIP_TYPE.Erase_stages;
        }

        boolean isAllShaOneEqual = true;
        for (MapKey key : devKeys1) {
            byte[] targetSha256 = mTargetSHA256_1.get(key);
            byte[] realSha256 = mRealSHA256_1.get(key);

            if (Arrays.equals(targetSha256, realSha256)) {
                // is the same partition
                for (PARTITION_DATA item : mTargetSHA256_1_pds.get(key)) {
                    gLogger.d(TAG, "variable = SHA1 address: " + key.Addr + ", role: " + key.Role + ", mIsDiff: false");
                    item.mIsDiff = false;
                }
            } else {
                gLogger.d(TAG, "variable = SHA1 address: " + key.Addr + ", role: " + key.Role + ", mIsDiff: true, isAllShaOneEqual: false");
                isAllShaOneEqual = false;
            }
        }

        if (isAllShaOneEqual) {
            if (isSha2Equal) {
                // Compares the recorded last partition with the last non-erased one. If they
                // differ, some trailing partitions are erased or were not checked, so only erasing
                // can be skipped.
                if (Arrays.equals(mTheLastPd.get(role).mAddr, mTargetSHA256_2_pd.get(mapKey2).mAddr)) {
                    return SKIP_TYPE.All_stages;
                } else {
                    rt = SKIP_TYPE.Erase_stages;
                }
            }
        } else {
            gLogger.d(TAG, "step = reset all partition mIsDiff = true");
            // reset all pd isDiff to true
            for (PARTITION_DATA pd : new ArrayList<>(getSingleDeviceDiffPartitions().values())) {
                pd.mIsDiff = true;
            }
        }

        return rt;
    }

}
