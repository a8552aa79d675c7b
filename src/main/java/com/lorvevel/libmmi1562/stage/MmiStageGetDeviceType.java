/*
 * Reads a stored key to find whether the device is a headset or TWS, and reports the answer to
 * listeners as a boolean. One packet, built from the key bytes and a requested length, is stored
 * under TAG. The parser marks it Success, sets mIsRespSuccess and sets the status to 0.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetDeviceType extends MmiStage
{
    public MmiStageGetDeviceType(final LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);
        mRaceId = 2560;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        byte[] fKeyId = {-80, -14};
        // Requested length is 500*2 = 1000 bytes.
        byte[] fLen  = Converter.shortToBytes((short) (500 * 2));

        byte[] payload = {
            fKeyId[0], fKeyId[1],
            fLen[0], fLen[1]
        };

        // mRaceId is already 2560 from the constructor, so this matches the id the parser checks.
        RacePacket cmd = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status_code, int raceType)
    {
        gLogger.d(TAG, "MmiStageGetDeviceType resp packet: " + Converter.byte2HexStr(payload));

        // Byte 8 is read, so at least 9 bytes are needed; shorter replies or other ids leave the
        // stage pending.
        if (raceId != 2560 || payload.length < 9)
        {
            return;
        }

        //Byte 0x08: 0 = Headset, otherwise TWS
        if (payload[8] == 0) // 0:HS
        {
            // Only 0 means headset; any other value, e.g. 1 or 2, is reported as TWS.
            gLorvevelMmiListenerMgr.notifyDeviceType(false);
            gLogger.d(TAG, "MmiStageGetDeviceType: Device type is Headset.");
        }
        else // TWS
        {
            gLorvevelMmiListenerMgr.notifyDeviceType(true);
            gLogger.d(TAG, "MmiStageGetDeviceType: Device type is TWS.");
        }

        //set status complete
        RacePacket cmd_readNv = mCmdPacketMap.get(TAG);
        cmd_readNv.setPacketStatusEnum(PacketStatusEnum.Success);

        mIsRespSuccess = true;
        //set overall status
        mStatusCode = 0;
    }
}
