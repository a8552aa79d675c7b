/*
 * Queries firmware info with command 7177 for the recipients in mRecipients, and reports the
 * project name and version for the role given at construction. genRacePackets builds a payload of
 * a count byte followed by the recipient bytes and passes the packet to placeCmd, which queues it
 * and stores it under TAG. The parser finds the failing status, or takes the length-prefixed entry
 * at offset 9 and hands its bytes to passToMgr. passToMgr either splits those bytes into fixed
 * fields or treats all of them as a version string.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MmiStageGetFwInfo extends MmiStage
{
    protected AgentPartnerEnum mRole;
    protected byte[] mRecipients;

    public MmiStageGetFwInfo(final LorvevelMmiMgr mmiMgr, AgentPartnerEnum role)
    {
        super(mmiMgr);

        TAG = "00_GetFwInfo";
        mRaceId = 7177;
        mRaceRespType = RaceType.INDICATION;

        mRole = role;
        // The default list holds one recipient, so the payload sent is {1, 0xFF}.
        mRecipients = new byte[] {(byte) 0xFF};
    }

    @Override
    public final void genRacePackets()
    {
        {
            ByteArrayOutputStream write = new ByteArrayOutputStream( );
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the count is exact
            // only up to 255 recipients.
            write.write(mRecipients.length);
            try
            {
                // write(byte[]) is declared by OutputStream to throw IOException, which is why it
                // sits in a try.
                write.write(mRecipients);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            byte[] payload = write.toByteArray();
            RacePacket cmd = new RacePacket(RaceType.CMD_NEED_RESP, 7177);
            cmd.setPayload(payload);
            placeCmd(cmd);
        }
    }

    @Override
    protected final void placeCmd(RacePacket cmd)
    {
        // Storing under TAG lets the parser find this packet and set its status.
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status_code, int raceType)
    {
        gLogger.d(TAG, "resp status: " + status_code);


        //set status complete
        RacePacket cmd_readNv = mCmdPacketMap.get(TAG);

        // A nonzero status marks the packet NotSend and stops before the payload is read.
        if (status_code != 0)
        {
            cmd_readNv.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        //region deal with payload
        int fwInfoIndex = 9;

        // At least 10 bytes are needed so that the length byte at offset 9 exists; otherwise the
        // method returns without changing the packet status.
        if (payload == null || payload.length < fwInfoIndex + 1)
        {
            return;
        }

        byte respCount = payload[7];

        // The length byte is masked to 0 to 255 and then capped to the bytes that follow; e.g. a
        // length byte of 40 with a 30-byte payload gives min(40, 20) = 20.
        int fwInfoLength = Math.min(payload[fwInfoIndex] & 0xFF, payload.length - (fwInfoIndex + 1));

        byte[] fwInfoPayload = new byte[fwInfoLength];

        System.arraycopy(payload, fwInfoIndex + 1, fwInfoPayload, 0, fwInfoLength);

        //pass raw payload of the first entry
        passToMgr(fwInfoPayload);

        cmd_readNv.setPacketStatusEnum(PacketStatusEnum.Success);

        //endregion
    }


    private void passToMgr(byte[] payload)
    {
        String projectName = "";
        String compileTime = "";
        String fwVersion;
        final byte LENGTH_COMPILE_TIME = 3;

        // More than 20 bytes is taken as the full layout: 6 header bytes, 3 date bytes, 20 name
        // bytes, then up to 20 version bytes. With 20 bytes or fewer, everything is the version
        // and the project name stays empty.
        if (payload.length > 20) //payload carries header, compile time, project name and version
        {
            byte[] rawHeader        = new byte[6];
            byte[] rawTime          = new byte[LENGTH_COMPILE_TIME];
            byte[] rawFwProjName    = new byte[20];
            byte[] rawFwVersion     = new byte[20];

            //assign byte array
            int bytePos = 0;
            System.arraycopy(payload, 0, rawHeader, 0, 6);
            bytePos += 6;
            System.arraycopy(payload, bytePos, rawTime, 0, LENGTH_COMPILE_TIME);
            bytePos += LENGTH_COMPILE_TIME;
            // The name copy is capped by what remains, but bytePos still moves 20 so the version
            // starts at offset 29; a payload of 29 bytes or fewer leaves rawFwVersion zero-filled.
            System.arraycopy(payload, bytePos, rawFwProjName, 0, Math.min(rawFwProjName.length, payload.length - bytePos));
            bytePos += 20;
            if (payload.length > bytePos)
            {
                System.arraycopy(payload, bytePos, rawFwVersion, 0, Math.min(rawFwVersion.length, payload.length - bytePos));
            }

            //convert to ASCII String
            projectName = Converter.hexStrToAsciiStr(Converter.byte2HexStr(rawFwProjName).replace(" ", ""));
            fwVersion = Converter.hexStrToAsciiStr(Converter.byte2HexStr(rawFwVersion).replace(" ", ""));

            ////////////////////
            //convert time
            //year 2nd
            byte year = rawTime[0];
            // The year byte is an offset from 2000; e.g. 24 gives "2024", and month 3 with day 7
            // then gives "2024/3/7".
            compileTime = String.valueOf((int)year + 2000);
            //month 3rd
            byte month = rawTime[1];
            compileTime += "/" + month;
            //date 4th
            byte date = rawTime[2];
            compileTime += "/" + date;
            ////////////////////

            //get integer value
            int byte3toByte2 = Converter.bytesToU16(rawHeader[3], rawHeader[2]);
            int byte5toByte4 = Converter.bytesToU16(rawHeader[5], rawHeader[4]);
        }
        else
        {
            //only version in the payload
            fwVersion = Converter.hexStrToAsciiStr(Converter.byte2HexStr(payload).replace(" ", ""));
        }

        //pass fw version to listener
        gLorvevelMmiListenerMgr.notifyFwInfo(mRole, projectName, fwVersion);
    }

}
