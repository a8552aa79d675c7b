/*
 * Asks for firmware information through a relay and reports the firmware name and revision to the
 * listener manager, tagged with the role given at construction. genRacePackets builds the inner
 * command and hands it to placeCmd, which wraps it, queues it and stores it under TAG. When the
 * indication arrives, parsePayloadAndCheckCompeted looks up that stored packet, checks the reply,
 * cuts out the info block and passes it to passToMgr. The stored packet is then marked Success or
 * NotSend.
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

public class MmiStageGetFwInfoRelay extends MmiStage {
    protected AgentPartnerEnum mRole;
    /**
     * Recipient list for the inner payload; genRacePackets writes its element count first, then
     * its bytes.
     */
    protected byte[] mRecipients = {(byte) 0xFF};

    {
        TAG = "00_GetFwInfoRelay";
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1C09;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    public MmiStageGetFwInfoRelay(LorvevelMmiMgr mgr, AgentPartnerEnum role) {
        super(mgr);
        this.mRole = role;
    }

    @Override
    public final void genRacePackets() {
        //RelayRACE
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Payload layout is one count byte followed by the recipient bytes, so the default list
        // produces the two bytes 0x01 0xFF.
        output.write(mRecipients.length);
        try {
            output.write(mRecipients);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = output.toByteArray();

        // The inner command carries mRelayRaceId; placeCmd wraps it before anything is queued.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId);
        packet.setPayload(data);
        placeCmd(packet);
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        RacePacket wrapped_packet;
        // Only the wrapped packet is kept, so the queue and the TAG entry both refer to what is
        // actually sent.
        wrapped_packet = this.createWrappedRelayPacket(packet);

        this.mCmdPacketQueue.offer(wrapped_packet);
        // parsePayloadAndCheckCompeted reads this TAG entry back to record the outcome, so it must
        // be stored before the reply is handled.
        mCmdPacketMap.put(TAG, wrapped_packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int racerespType) {
        gLogger.d(TAG, "resp status: " + status);

        boolean checkSuccess = false;
        RacePacket trackingPacket = mCmdPacketMap.get(TAG);

        // A usable reply needs status 0 and at least 10 bytes: bytes 7, 8 and 9 come before the
        // info block, and byte 9 gives its length.
        if (status == 0 && payload.length >= 10) {
            int payloadIndex = 7;
            byte num_bitmask = payload[payloadIndex++];
            byte recipient = payload[payloadIndex++];
            // The mask keeps the length in 0–255 instead of a negative signed byte.
            int length = payload[payloadIndex++] & 0xFF;
            // The declared length must fit in what follows index 10; for example, a 60-byte
            // payload allows at most 50 bytes.
            if (length <= payload.length - payloadIndex) {
                checkSuccess = true;
                byte[] info_data = new byte[length];
                System.arraycopy(payload, payloadIndex, info_data, 0, length);
                passToMgr(info_data);
            }
        }


        // A nonzero status, a short payload or an oversized length all leave checkSuccess false,
        // so the packet is marked NotSend and passToMgr is not called.
        trackingPacket.setPacketStatusEnum(checkSuccess ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }

    private void passToMgr(byte[] data) {
        String fwRev = "";
        String fwName = "";
        // Blocks of 49 bytes or more are read as fixed-width fields, and bytes past 49 are
        // ignored. Shorter blocks fall to the else branch.
        if (data.length >= 49) {
            // build number (6 bytes), date (3 bytes), name (20 bytes), version (20 bytes)
            byte[] buildNumberBytes = new byte[6];
            System.arraycopy(data, 0, buildNumberBytes, 0, buildNumberBytes.length);
            int buildNumberIdx = 0;

            byte[] fwRevBytes = new byte[3];
            System.arraycopy(data, 6, fwRevBytes, 0, fwRevBytes.length);

            byte[] fwNameBytes = new byte[20];
            // The name starts at offset 9 (6 + 3) and the version at offset 29 (9 + 20), which
            // together need exactly 49 bytes.
            System.arraycopy(data, 9, fwNameBytes, 0, fwNameBytes.length);

            byte[] fwVerBytes = new byte[20];
            System.arraycopy(data, 29, fwVerBytes, 0, fwVerBytes.length);


            // Each field is turned into hex text, its spaces are stripped, and Converter reads the
            // text back as ASCII.
            fwName = Converter.hexStrToAsciiStr(Converter.byte2HexStr(fwNameBytes).replace(" ", ""));
            fwRev = Converter.hexStrToAsciiStr(Converter.byte2HexStr(fwVerBytes).replace(" ", ""));

            int year = 2000 + fwRevBytes[0];
            int month = fwRevBytes[1];
            int day = fwRevBytes[2];
            String dateCode = "" + year + "/" + month + "/" + day;

            Converter.bytesToU16(buildNumberBytes[buildNumberIdx + 3], buildNumberBytes[buildNumberIdx + 2]);
            Converter.bytesToU16(buildNumberBytes[buildNumberIdx + 5], buildNumberBytes[buildNumberIdx + 4]);
        } else {
            // For a short block the whole block becomes the revision text, and fwName stays empty.
            fwRev = Converter.hexStrToAsciiStr(Converter.byte2HexStr(data).replace(" ", ""));
        }

        // The listener always gets a revision string, while the name is empty whenever the block
        // was shorter than 49 bytes.
        gLorvevelMmiListenerMgr.notifyFwInfo(mRole, fwName, fwRev);
    }
}
