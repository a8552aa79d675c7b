/*
 * Reads the A2DP sink latency NV key 0xE440. When FieldTrialRelatedNV can parse it, listeners are
 * notified with the AGENT role id and that shared instance. The packet status keeps three outcomes
 * apart. A length field below 25 gives NotSend, a long enough reply that fails parsing gives
 * Error, and a parsed reply gives Success.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_A2dpSinkLatency extends MmiStage {
    protected AgentPartnerEnum mRole;
    protected int mNvKeyID = 0xE440;

    public MmiStageGetNV_A2dpSinkLatency(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageGetNV_A2dpSinkLatency";
        mRole = AgentPartnerEnum.AGENT;
    }

    @Override
    public final void genRacePackets() {

        RacePacket rp = genReadNvKeyPacket(Converter.shortToBytes((short) mNvKeyID));

        mCmdPacketQueue.offer(rp);
        mCmdPacketMap.put(TAG, rp);


    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        short len = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + len);

        RacePacket rrp = mCmdPacketMap.get(TAG);
        if (len >= 25 ) {

            // The whole payload is handed over; the shared instance reads its own offsets and
            // returns whether parsing succeeded.
            if( FieldTrialRelatedNV.getInst().parseA2dpSinkLatencyPacket( payload ) )
            {
                mIsRespSuccess = true;
                mStatusCode = 0; // success
                rrp.setPacketStatusEnum( PacketStatusEnum.Success);
                // Passes the singleton itself, so listeners see the values just parsed into it.
                gLorvevelMmiListenerMgr.notifyFieldTrialRelatedNV( mRole.getId(), FieldTrialRelatedNV.getInst());
            }
            else{
                mIsRespSuccess = false;
                mStatusCode = -1;
                rrp.setPacketStatusEnum(PacketStatusEnum.Error);
            }

        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
