/*
 * Requests the version of one side, agent or partner, with race id 7175 and the relay flag off.
 * The version bytes from the response are stored on the OTA manager. The response gives the side
 * at resp[7], a length at resp[8] and the version from resp[9] on. A non-zero status marks the
 * packet NotSend. Otherwise the packet is marked Success even when the version part is absent or
 * malformed, in which case nothing is stored.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_00_GetAgentClientVersion extends FotaStage {
    private byte mAgentClientEnum = AgentPartnerEnum.AGENT.getId();
    public FotaStage_00_GetAgentClientVersion(LorvevelRaceOtaMgr otaMgr, byte agentClientEnum) {
        super(otaMgr);
        TAG = "00_GetAgentClientVersion";
        mIsRelay = false;
        mRaceId = 7175;
        mAgentClientEnum = agentClientEnum;
        mRaceRespType = RaceType.INDICATION;
        this.mFotaStageIndex = FotaStageEnum.GetAgentClientVersion;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[1];
        payload[0] = mAgentClientEnum;
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(this.TAG, p);
    }

    /**
     * To Parse Response Payload
     */
    @Override
    public final void parsePayloadAndCheckCompeted(int raceIdInt, byte[] resp, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket p = mCmdPacketMap.get(TAG);

        if (status != 0) {
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        p.setPacketStatusEnum(PacketStatusEnum.Success);
        // A response of 9 bytes or more is needed before the side and length bytes can be read.
        if (resp.length < 9) {
            return;
        }
        byte AgentParter = resp[7];
        // The length is masked to 0..255, so a length byte above 127 is not read as negative.
        int versionLength = resp[8] & 0xFF;
        // This rejects an empty version or one longer than the bytes after offset 9. For example,
        // with resp.length 14 at most 5 bytes are available, so a length byte of 6 is ignored.
        if (versionLength == 0x00 || versionLength > resp.length - 9) {
            return;
        }
        byte[] versionByte = new byte[versionLength];
        System.arraycopy(resp, 9, versionByte, 0, versionLength);
        // A side id that matches neither agent nor partner is ignored and nothing is stored.
        if (AgentParter == AgentPartnerEnum.AGENT.getId()) {
            mOtaMgr.setAgentVersion(versionByte);
        } else if (AgentParter == AgentPartnerEnum.PARTNER.getId()) {
            mOtaMgr.setClientVersion(versionByte);
        }
    }
}
