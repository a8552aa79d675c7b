/*
 * Sends race id 3282 with a 15-byte payload: the address type, a 6-byte BLE address, then four
 * fixed 2-byte connection values. The command counts as confirmed only when the response reports a
 * positive success count and echoes, at resp[9..14], the same address that was sent. A non-zero
 * status marks the packet NotSend. A zero status without a matching address leaves the packet's
 * state unchanged.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;
import java.util.Collections;

public class FotaStage_00_SetLeConnectionParam extends FotaStage {
    /**
     * This array must hold at least 6 bytes, because exactly 6 are copied into the payload. The
     * response check compares the whole array with a 6-byte slice, so an array longer than 6 never
     * matches.
     */
    byte[] mBleAddr;
    byte mBleAddrType;
    public FotaStage_00_SetLeConnectionParam(LorvevelRaceOtaMgr otaMgr, byte[] bleAddr, byte bleAddrType) {
        super(otaMgr);
        TAG = "00_SetLeConnectionParam";

        mRaceId = 3282;
        mRaceRespType = RaceType.INDICATION;
        Collections.reverse(Arrays.asList(new byte[][]{bleAddr}));
        mBleAddr = bleAddr;
        mBleAddrType = bleAddrType;
        this.mFotaStageIndex = FotaStageEnum.SetLeConnectionParam;
    }

    @Override
    public final void genRacePackets() {
        // Each 2-byte value is placed first element first. For example, interval 0x0C, 0x00 lands
        // at payload[7] and payload[8].
        byte[] bleConnInterval = new byte[]{0x0C, 0x00};
        byte[] bleConnTimeout = new byte[]{0x0C, 0x00};
        byte[] bleMaxLatency = new byte[]{0x00, 0x00};
        byte[] bleSupervisionTimeout = new byte[]{0x00, 0x02};
        // The length breaks down as type 1 + address 6 + four 2-byte fields = 15.
        byte[] payload = new byte[15]; //1+6+2+2+2+2
        payload[0] = mBleAddrType;
        System.arraycopy(mBleAddr, 0, payload, 1, 6);

        payload[7] = bleConnInterval[0];
        payload[8] = bleConnInterval[1];

        payload[9] = bleConnTimeout[0];
        payload[10] = bleConnTimeout[1];

        payload[11] = bleMaxLatency[0];
        payload[12] = bleMaxLatency[1];

        payload[13] = bleSupervisionTimeout[0];
        payload[14] = bleSupervisionTimeout[1];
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
        if(resp.length < 7) return;
        RacePacket p = mCmdPacketMap.get(TAG);

        if (status != 0) {
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        // This is a signed byte, so 0 and any value above 127 both count as no success.
        int successCount = resp[7];
        if(successCount > 0x00)
        {
            byte addrType = resp[8];
            byte[] clientAddress = Arrays.copyOfRange(resp, 9, 15);
            // Without an exact match the packet keeps whatever state it had.
            if(Arrays.equals(mBleAddr,clientAddress)) {
                p.setPacketStatusEnum(PacketStatusEnum.Success);
            }
        }
    }
}
