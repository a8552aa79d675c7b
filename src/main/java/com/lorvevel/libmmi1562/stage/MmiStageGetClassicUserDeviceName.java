/*
 * Reads the user-set name record whose id is mTargetNvID and reports it to listeners.
 * genRacePackets sends the record id and a 100-byte requested length, and stores the packet under
 * TAG. The parser reads a length field at offsets 6 and 7, decodes the following bytes as UTF-8,
 * notifies listeners for AGENT, then marks the packet Success and sets the status to 0.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MmiStageGetClassicUserDeviceName extends MmiStage
{
    //NV ID
    protected short mTargetNvID = (short) 0xF203;

    public MmiStageGetClassicUserDeviceName(final LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);
        mRaceId = 2560;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        byte[] fNvId = Converter.shortToBytes(mTargetNvID);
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
        gLogger.d(TAG, "GetUserDeviceName " + ((mIsRelay) ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        // Replies with another id, or fewer than 8 bytes, return early and leave the packet
        // pending.
        if (raceId != 2560 || payload.length < 8)
        {
            return;
        }


        short fRespLen = Converter.bytesToShort(payload[6+1], payload[6]);

        gLogger.d(TAG, "GetUserDeviceName " + (((mIsRelay) ? "Relay" : "")) + " resp length: " + fRespLen);

        RacePacket cmd_readNv = mCmdPacketMap.get(TAG);
        String deviceNameHex = "";

        // A zero or negative length skips decoding, so listeners receive an empty string.
        if (fRespLen > 0)
        {
            // The end index is capped at payload.length; e.g. length 4 with a 10-byte payload
            // copies only offsets 8 and 9.
            int end = Math.min(fRespLen + 6 + 2, payload.length);
            byte[] rawData = Arrays.copyOfRange(payload, 6 + 2, end);
            try
            {
                // Decoding as UTF-8 keeps multi-byte characters intact; the converter below is
                // used only if this throws.
                deviceNameHex = new String(rawData, StandardCharsets.UTF_8);
            }
            catch (Exception e)
            {
                gLogger.e(e);
                deviceNameHex = Converter.hexToAsciiString(rawData);
            }
        }

        //inform UI(or other)
        AgentPartnerEnum target = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // The third flag is false here, where the default-name stages pass true.
        gLorvevelMmiListenerMgr.notifyDeviceName(target.getId(), true, false,deviceNameHex);

        cmd_readNv.setPacketStatusEnum(PacketStatusEnum.Success);

        //set overall status
        mStatusCode = 0;
    }
}
