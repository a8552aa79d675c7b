/*
 * Reads the device-name record whose id is mTargetNvID and reports it to listeners as a string.
 * genRacePackets sends a 4-byte payload of the record id and a requested length, and stores the
 * packet under TAG. The parser reads a length field at offsets 6 and 7, takes the name bytes from
 * offset 8, marks that packet Success and sets the stage status to 0.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetClassicDefaultDeviceName extends MmiStage
{
    protected short mTargetNvID = (short) 0xF202;

    public MmiStageGetClassicDefaultDeviceName(final LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);
        mRaceId = 2560;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        byte[] fNvId = Converter.shortToBytes(mTargetNvID);
        // Requested length is 50*2 = 100 bytes; both fields keep the byte order shortToBytes
        // returns.
        byte[] fLen  = Converter.shortToBytes((short) (50*2));

        byte[] payload = {
            fNvId[0], fNvId[1],
            fLen[0], fLen[1]
        };

        RacePacket cmdReadNv = new RacePacket(RaceType.CMD_NEED_RESP, 2560, payload);
        mCmdPacketQueue.offer(cmdReadNv);
        mCmdPacketMap.put(TAG, cmdReadNv);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status_code, int raceType)
    {
        gLogger.d(TAG, "GetDefaultDeviceName " + ((mIsRelay) ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));


        // Fewer than 8 bytes cannot hold the length field, so the reply is ignored and the stage
        // stays pending.
        if (raceId != 2560 || payload.length < 8)
        {
            return;
        }

        // NotifyDefaultDeviceName
        final RacePacket cmd_readNv = mCmdPacketMap.get(TAG);
        short fRespLen = Converter.bytesToShort(payload[6+1], payload[6]);

        gLogger.d(TAG, "GetDefaultDeviceName " + (((mIsRelay) ? "Relay" : "")) + " resp length: " + fRespLen);

        // A zero or negative length leaves the name empty, but listeners are still notified and
        // the stage still completes.
        String deviceName = "";
        //if got value
        if (fRespLen > 0)
        {
            // The end index is capped at payload.length so an overlong length does not throw; e.g.
            // length 10 with a 14-byte payload copies offsets 8 to 13, which is 6 bytes.
            int end = Math.min(fRespLen + 6 + 2, payload.length);
            deviceName = Converter.hexToAsciiString(Arrays.copyOfRange(payload, 6 + 2, end));
        }

        //inform UI(or other)
        AgentPartnerEnum target = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLorvevelMmiListenerMgr.notifyDeviceName(target.getId(), true, true,deviceName);

        //set status complete
        cmd_readNv.setPacketStatusEnum(PacketStatusEnum.Success);

        mIsRespSuccess = true;
        //set overall status
        mStatusCode = 0;
    }
}
