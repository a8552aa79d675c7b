/*
 * Erases the partitions still marked as differing on the agent and partner earbuds, pairing one
 * agent partition with one partner partition per erase command. genRacePackets walks both sides'
 * diff partitions in step and queues a RaceCmdTwsStoragePartitionErase for each pair. Each command
 * is keyed by agent address hex plus partner address hex and counted in the shared
 * gRealEraseCmdCount. parsePayloadAndCheckCompeted reads both addresses back from each response to
 * find and mark its packet. isCompleted reports done once every packet is Success.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.libutils.Converter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class FotaStage_24_TwsErasePartition extends FotaStage {

    private int mInitialQueuedSize = 0, mResonseCounter = 0;

    public FotaStage_24_TwsErasePartition(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);

        TAG = "24_TwsErasePartition";
        mRaceId = 1074;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.TwsErasePartition;
        mTxSchedulePriority = TxSchedulePriority.Low;
        // The shared count is reset to 0 each time this stage is constructed, then raised once per
        // queued erase command.
        FotaStage.gRealEraseCmdCount = 0;
    }

    @Override
    public final void genRacePackets() {
        // init data
        final Collection<PARTITION_DATA> rightPds = this.getTwsRightDeviceDiffPartitions().values();
        final Collection<PARTITION_DATA> leftPds = this.getTwsLeftDeviceDiffPartitions().values();

        // The agent side is the right device's partitions when checkAgentIsRight is true,
        // otherwise the left's; the partner gets the other side.
        final Iterator<PARTITION_DATA> agentPdsIterator = (mOtaMgr.checkAgentIsRight()) ? rightPds.iterator()
                : leftPds.iterator();
        final Iterator<PARTITION_DATA> partnerPdsIterator = (mOtaMgr.checkAgentIsRight()) ? leftPds.iterator()
                : rightPds.iterator();

        // Length given to a side that has no partition left in a pass; that side's address also
        // stays all zero.
        final byte[] zeros = new byte[] { 0x00, 0x00, 0x00, 0x00 };

        // Each pass takes at most one partition per side, so the command count equals the larger
        // of the two sides' counts of differing, non-erased partitions.
        while (agentPdsIterator.hasNext() || partnerPdsIterator.hasNext()) {

            // get agent next partition
            byte[] tmpAgentAddr = new byte[] { 0x00, 0x00, 0x00, 0x00 };
            byte[] tmpPartnerAddr = new byte[] { 0x00, 0x00, 0x00, 0x00 };
            byte[] agentLength = null;
            byte[] partnerLength = null;

            // Advances until a partition with mIsDiff true and mIsErased false is found; skipped
            // ones are consumed and not revisited. Once one is found, the break at the top stops
            // the scan on the next check.
            while (agentPdsIterator.hasNext()) {
                if (agentLength != null) {
                    break;
                }

                PARTITION_DATA pd = agentPdsIterator.next();

                if (pd.mIsDiff) {
                    if (pd.mIsErased == false) {
                        tmpAgentAddr = pd.mAddr;
                        // Every erase uses the length BYTES_4K, whatever the partition's mDataLen.
                        agentLength = BYTES_4K;
                    }
                }
            }

            while (partnerPdsIterator.hasNext()) {
                if (partnerLength != null) {
                    break;
                }

                PARTITION_DATA pd = partnerPdsIterator.next();
                if (pd.mIsDiff) {
                    if (pd.mIsErased == false) {
                        tmpPartnerAddr = pd.mAddr;
                        partnerLength = BYTES_4K;
                    }
                }
            }

            // if both partitions are null, then exit the loop
            if (agentLength == null && partnerLength == null) {
                break;
            }

            // use temp zeros
            if (agentLength == null) {
                agentLength = zeros;
            } else if (partnerLength == null) {
                partnerLength = zeros;
            }

            RaceCmdTwsStoragePartitionErase racePacket = new RaceCmdTwsStoragePartitionErase(
                    mOtaMgr.getFotaStorageType(),
                    agentLength,
                    tmpAgentAddr,
                    mOtaMgr.getFotaStorageType(),
                    partnerLength,
                    tmpPartnerAddr);

            this.mCmdPacketQueue.offer(racePacket);
            // The same string parsePayloadAndCheckCompeted rebuilds from a response's two
            // addresses.
            this.mCmdPacketMap.put(Converter.byte2HexStr(tmpAgentAddr) + Converter.byte2HexStr(tmpPartnerAddr),
                    racePacket);
            FotaStage.gRealEraseCmdCount += 1;
        }

        // Progress total for "Erasing: n / total", one per queued command.
        mInitialQueuedSize = this.mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int racePacketId, byte[] responseBytes, byte status,
            int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        ++mResonseCounter;
        gLorvevelFotaListenerMgr.notifyAppListenerStatus(
                String.format(Locale.US, "Erasing: %d / %d",
                        mResonseCounter,
                        mInitialQueuedSize));

        // parse
        int index_of_agent_partition_addr = 12;
        int addr_len = 4;
        byte[] agent_partition_addr = new byte[addr_len];
        System.arraycopy(responseBytes, index_of_agent_partition_addr, agent_partition_addr, 0, addr_len);

        int index_of_partnere_partition_addr = 21;

        byte[] partnere_partition_addr = new byte[addr_len];
        System.arraycopy(responseBytes, index_of_partnere_partition_addr, partnere_partition_addr, 0, addr_len);
        String addr = Converter.byte2HexStr(agent_partition_addr) + Converter.byte2HexStr(partnere_partition_addr);

        // A response whose addresses match no queued key changes no packet.
        RacePacket racePacket = this.mCmdPacketMap.get(addr);

        if (racePacket != null) {
            if (status == 0) {
                gLogger.d(TAG, "cmd.setIsRespStatusSuccess()");
                racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            } else {
                gLogger.d(TAG, "cmd status = " + Converter.byte2HexStr(status));
                // NotSend keeps isCompleted returning false for this command.
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        }
    }

    @Override
    public final boolean isCompleted() {

        // Logs the first packet not yet Success, using the addresses the command constructor
        // stored with setAddr and setClientAddr.
        for (RacePacket item : this.mCmdPacketMap.values()) {
            if (item.getPacketStatusEnum() != PacketStatusEnum.Success) {
                String addr = "addr is not resp yet: agent addr = "
                        + Converter.byte2HexStr(item.getAddr())
                        + ", client addr = "
                        + Converter.byte2HexStr(item.getClientAddr());
                gLogger.d(TAG, addr);
                return false;
            }
        }

        return true;
    }

    /**
     * The payload is 18 bytes: agent storage type, agent length (4), agent address (4), partner
     * storage type, partner length (4), partner address (4). Each array argument must hold at
     * least 4 bytes or arraycopy throws.
     */
    class RaceCmdTwsStoragePartitionErase extends RacePacket {

        // smart phone send to earbuds to erase one partition on agent and one on partner

        private byte mAgentStorageType;
        private byte[] mAgentLength;
        private byte[] mAgentFlashAddr;
        private byte mClientStorageType;
        private byte[] mClientLength;
        private byte[] mClientFlashAddr;

        public RaceCmdTwsStoragePartitionErase(
                byte mAgentStorageType,
                byte[] mAgentLength,
                byte[] mAgentFlashAddr,
                byte mClientStorageType,
                byte[] mClientLength,
                byte[] mClientFlashAddr) {
            // Uses the enclosing stage's race id (1074) and asks for a response.
            super(RaceType.CMD_NEED_RESP, FotaStage_24_TwsErasePartition.this.mRaceId);

            this.mAgentStorageType = mAgentStorageType;
            this.mAgentLength = mAgentLength;
            this.mAgentFlashAddr = mAgentFlashAddr;
            this.mClientStorageType = mClientStorageType;
            this.mClientLength = mClientLength;
            this.mClientFlashAddr = mClientFlashAddr;

            int length = 1 + 4 + 4 + 1 + 4 + 4;
            int idx = 0;

            final byte[] payload = new byte[length];

            payload[idx] = mAgentStorageType;
            idx += 1;

            System.arraycopy(mAgentLength, 0, payload, idx, 4);
            idx += 4;

            System.arraycopy(mAgentFlashAddr, 0, payload, idx, 4);
            idx += 4;

            payload[idx] = mClientStorageType;
            idx += 1;

            System.arraycopy(mClientLength, 0, payload, idx, 4);
            idx += 4;

            System.arraycopy(mClientFlashAddr, 0, payload, idx, 4);

            super.setPayload(payload);
            // Stored so isCompleted can name the agent and partner addresses of a packet that has
            // not succeeded.
            super.setAddr(mAgentFlashAddr);
            super.setClientAddr(mClientFlashAddr);
        }
    }

}
