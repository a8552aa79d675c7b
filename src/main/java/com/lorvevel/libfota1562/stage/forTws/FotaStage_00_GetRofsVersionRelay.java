/*
 * Reads the partner's ROFS version string through a relay and stores it in the manager.
 * genRacePackets encodes a partition id, start offset and read length into the inner command, and
 * placeCmd wraps and queues it under TAG. The parser collects bytes from index 7 up to the first
 * 0x00 or 0xff. Parsing always ends the stage with status 0, even when the reply status is
 * non-zero.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

public class FotaStage_00_GetRofsVersionRelay extends FotaStage {

    private final short ROFS_ID = (short) 0xff00;
    private final int START_OFFSET = 0;
    /**
     * 0x100 means 256 bytes are requested from offset 0.
     */
    private final int READ_LENGTH = 0x0000100;

    public FotaStage_00_GetRofsVersionRelay(Lorvevel1562FotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "GetRofsVersionRelay";

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1D02;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
        mFotaStageIndex = FotaStageEnum.GetRofsVersion;
    }

    @Override
    public final void genRacePackets() {
        // Any exception during encoding is logged and genRacePackets returns; if it happens before
        // placeCmd, nothing is queued.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(Converter.shortToBytes(ROFS_ID));
            baos.write(Converter.intToByteArray(START_OFFSET));
            baos.write(Converter.intToByteArray(READ_LENGTH));
            baos.close();
            byte[] payload = baos.toByteArray();
            RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId);
            packet.setPayload(payload);
            placeCmd(packet);
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    @Override
    protected final void placeCmd(RacePacket packet) {
        RacePacket wrappedPacket = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(wrappedPacket);
        mCmdPacketMap.put(TAG, wrappedPacket);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        final int VALID_DATA_POS = 7;
        LinkedList<Byte> dataList = new LinkedList<>();
        // A non-zero status skips collection, so an empty version array is passed to the manager.
        if (status == 0x00) {
            // For bytes 'A', 'B', 0x00 starting at index 7, the version becomes the two bytes 'A',
            // 'B'.
            for (int i = VALID_DATA_POS; i < payload.length; i++) {
                byte b = payload[i];
                if (b == 0x00 || b == (byte) 0xff) { // null terminator or padding
                    break;
                }
                dataList.add(b);
            }
        }

        // The stage completes with status 0 regardless of the reply.
        mStatusCode = 0;
        passToMgr(serialize(dataList.toArray()));
        return updatePacketStatus((byte) 0);
    }

    protected final void passToMgr(byte[] version) {
        mOtaMgr.setPartnerRofsVersion(version);
    }

    /**
     * Unboxes each Byte from the list into a primitive array. If an exception occurs, it is logged
     * and the array as it stands at that point is returned.
     */
    protected final byte[] serialize(Object[] byteList) {
        byte[] bytes = null;
        try {
            bytes = new byte[byteList.length];
            for (int i = 0 ; i< byteList.length; i++) {
                bytes[i] = (byte) byteList[i];
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return bytes;
    }

}
