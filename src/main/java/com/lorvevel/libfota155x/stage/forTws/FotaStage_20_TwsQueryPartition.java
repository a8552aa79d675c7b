/*
 * Queries the agent and partner partitions for the update. It queues one command with a one-byte
 * zero control id. A zero-status reply is decoded at fixed offsets into the agent's storage type,
 * start address and length, plus the partner's start address and length. The storage type always
 * goes to the OTA manager. The four address and length values are stored only if the storage type
 * is 1 or the agent start address is non-zero; otherwise the stage records WRONG_PARTITION_ADDR.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libutils.Converter;

public class FotaStage_20_TwsQueryPartition extends FotaStage {

    public FotaStage_20_TwsQueryPartition(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "20_TwsQueryPartition";
        mRaceId = 7188;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.TwsQueryPartition;
    }

    @Override
    public final void genRacePackets() {
        byte[] controlId = new byte[]{(byte) 0x00};
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, controlId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket myPacket = mCmdPacketMap.get(TAG);

        if (status == 0) {
            // Success is set before parsing, so the packet stays successful even when the address
            // check below flags an error.
            myPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            //7: Agent QueryType
            //8: Agent Storage Type
            //9-12: Agent Start Address
            //13-16: Agent Length
            //17: Partner QueryType
            //18-21: Partner Start Address
            //22-25: Partner Length

            final byte agentQueryType = payload[7];
            final byte agentStorageType = payload[8];
            mOtaMgr.setFotaStorageType(agentStorageType);
            gLogger.d(TAG, "agent storageType: " + agentStorageType);

            int startAddrLength = 4;
            byte[] agentStartAddr = new byte[startAddrLength];
            // Each 4-byte field is copied into its own array so Converter.bytesToInt32 can decode
            // it; that converter decides the byte order.
            System.arraycopy(payload, 9, agentStartAddr, 0, startAddrLength);
            int lengthLength = 4;
            byte[] agentPartitionLength = new byte[lengthLength];
            System.arraycopy(payload, 13, agentPartitionLength, 0, lengthLength);


            final byte partnerQueryType = payload[17];

            byte[] partnerStartAddr = new byte[startAddrLength];
            System.arraycopy(payload, 18, partnerStartAddr, 0, startAddrLength);
            byte[] partnerPartitionLength = new byte[lengthLength];
            System.arraycopy(payload, 22, partnerPartitionLength, 0, lengthLength);

            int partAddr = Converter.bytesToInt32(agentStartAddr);
            int partLength = Converter.bytesToInt32(agentPartitionLength);

            int partnerPartAddr = Converter.bytesToInt32(partnerStartAddr);
            int partnerPartLength = Converter.bytesToInt32(partnerPartitionLength);

            // A zero agent start address is accepted only with storage type 1; for example, type 0
            // with address 0 fails, while type 1 with address 0 passes.
            if (agentStorageType == (byte) 0x01 || partAddr != 0x00) {
                mOtaMgr.setFotaAgentPartitionStartAddress(partAddr);
                mOtaMgr.setFotaAgentPartitionLength(partLength);
                mOtaMgr.setFotaPartnerPartitionStartAddress(partnerPartAddr);
                mOtaMgr.setFotaPartnerPartitionLength(partnerPartLength);
            }
            else {
                gLogger.e(TAG, "WRONG_PARTITION_ADDR");
                // The failure is reported through mIsErrorOccurred and mErrorCode rather than the
                // packet status, which is already Success; none of the partition values reach the
                // manager.
                mIsErrorOccurred = true;
                mErrorCode = FotaErrorEnum.WRONG_PARTITION_ADDR;
            }
        }
        else {
            // A non-zero status marks the packet unsent and leaves the storage type and all
            // partition values in the manager unchanged.
            myPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
