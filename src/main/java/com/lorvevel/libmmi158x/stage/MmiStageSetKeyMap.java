/*
 * Writes the key-to-action mapping to the device with race command 2561 and reports the status
 * byte. genRacePackets configures KeyActionUtility, builds the key struct from
 * KeyActionInfo.getToSetGestureSetting(), and prefixes it with a fixed two-byte NV key ID. It then
 * queues the packet under TAG. parsePayloadAndCheckCompeted handles only 2561 replies: it notifies
 * listeners, then marks success when status is 0.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetKeyMap extends MmiStage {

    /**
     * Holds the struct from the most recent genRacePackets call; it is written here and not read
     * in this class.
     */
    protected byte[] mNvkeyValue;
	
    public MmiStageSetKeyMap(LorvevelMmiMgr158x mmiMgr) {
        super(mmiMgr);
        TAG = "MmiStageSetKeyMap";

        mRaceId = 2561;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {

        // The relay flag and gIsAgentRight are handed to KeyActionUtility before the struct is
        // built, so that the build uses the current values of this stage.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);

        byte[] key_struct = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());
        mNvkeyValue = key_struct;

        // Two bytes for the key ID plus the struct; for example a 10-byte struct gives a 12-byte
        // payload with the struct starting at offset 2.
        byte payload[] = new byte[2 + key_struct.length];
        // NV key ID, little-endian
        payload[0] = (byte)0xD6;
        payload[1] = (byte)0xF2;
        System.arraycopy(key_struct, 0, payload, 2, key_struct.length);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyMap " + ((mIsRelay) ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        // Only id 2561 is handled; replies with any other id are logged and otherwise leave the
        // stage untouched.
        switch (raceId){
            case 2561:
                RacePacket packet = mCmdPacketMap.get(TAG);


                AgentPartnerEnum partnerEnum = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
                // Listeners receive the status before it is evaluated, so failures are reported
                // too.
                gLorvevelMmiListenerMgr.notifySetKeyMap(partnerEnum.getId(), status);

                if(status == 0) { //Success
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                } else {
                    // A non-zero status changes only the packet status, not mIsRespSuccess or
                    // mStatusCode.
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                break;
        }
    }
}
