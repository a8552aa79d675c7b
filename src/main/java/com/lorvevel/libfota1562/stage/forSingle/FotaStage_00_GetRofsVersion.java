/*
 * Asks the device, via RACE 0x1D02, for 0x100 bytes of the area with id 0xFF00 starting at offset
 * 0. From a successful response it collects bytes from index 7 up to the first 0x00 or 0xFF as the
 * version and hands them to the manager. A failed response yields an empty version. Either way,
 * the stage reports status 0, so the version query never fails the sequence.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class FotaStage_00_GetRofsVersion extends FotaStage {

    private final short ROFS_ID = (short) 0xFF00;
    private final int START_OFFSET = 0;
    private final int READ_LENGTH = 0x100;

    public FotaStage_00_GetRofsVersion(Lorvevel1562FotaMgr ota) {
        super(ota);
        TAG = "00_GetRofsVersion";
        mRaceId = 0x1D02;
        mRaceRespType = RaceType.RESPONSE;
        mFotaStageIndex = FotaStageEnum.GetRofsVersion;
    }

    @Override
    public final void genRacePackets() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            buffer.write(Converter.shortToBytes(ROFS_ID));
            // The request payload is 10 bytes: the 2-byte id, the 4-byte offset and the 4-byte
            // length, in that order.
            buffer.write(Converter.intToByteArray(START_OFFSET)); //must be 4bytes, zero padding needed.
            buffer.write(Converter.intToByteArray(READ_LENGTH));
            buffer.close();

            byte[] payload = buffer.toByteArray();
            RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 0x1D02);
            packet.setPayload(payload);
            placeCmd(packet);
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        //= add race cmd to list
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }


    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int id, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp status: " + statusCode);
        List<Byte> rofsInfo_list = new LinkedList<>();

        // Only a zero status collects bytes; otherwise the list stays empty and an empty array
        // reaches the manager.
        if (statusCode == 0) {
            // For example, bytes 'V', '1', 0x00 from index 7 give a 2-byte version; a 0xFF or 0x00
            // at index 7 gives an empty one.
            for (int i=7; i < payload.length; i++) {
                byte b = payload[i];
                if (b == 0x00 || b == (byte) 0xFF) //filter 0x00's & 0xFF's
                    break;
                rofsInfo_list.add(b);
            }
        }
        // The device status is overwritten with success here, matching the forced 0x00 passed to
        // updatePacketStatus below.
        mStatusCode = 0x00;

        passToMgr(serialize(rofsInfo_list.toArray()));

        return super.updatePacketStatus(((byte) 0x00));
    }

    protected final void passToMgr(byte[] rofsVersion) {
        mOtaMgr.setAgentRofsVersion((rofsVersion));
    }


    /**
     * Unboxes each Byte into a primitive array of the same length. If a cast fails midway, the
     * error is logged and the partly filled array is returned.
     */
    protected final byte[] serialize(Object[] byteList) {
        byte[] byteArray = null;
        try {
            byteArray = new byte[byteList.length];
            for (int i=0; i < byteList.length; i++) {
                byteArray[i] = (byte) byteList[i];
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return byteArray;
    }
}
