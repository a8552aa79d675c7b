/*
 * Sends a command with no payload and turns its indication into a list of gesture settings. That
 * list is added to KeyActionInfo one entry at a time and sent to the listener manager. If the
 * reply has no setting bytes, default gestures from KeyActionUtility are used instead. The packet
 * stored under TAG is marked Success after either path.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.Utility.KeyActionUtility;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.List;

// 0x0A0B
//  - Get key action setting in ram
//          - Expected  : 93
//          - SUCCESS   : 00
public class MmiStageGetKeyActionFromRam extends MmiStage {

    {
        TAG = "MmiStageGetKeyActionFromRam";
        mRaceId = 0x0a0B;
        mRaceRespType = RaceType.INDICATION;
    }

    public MmiStageGetKeyActionFromRam(LorvevelMmiMgr mgr) {
        super(mgr);

    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        // The packet is queued and also stored under TAG so the parse step can update its status
        // later.
        this.mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int racerespType) {

        gLogger.d(TAG, "MmiStageGetKeyActionFromRam " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));
        // Replies with any other id return early and leave the packet status and success flags
        // unchanged.
        if (raceID != 0x0a0B) {
            return;
        }


        // Six bytes or fewer means no setting data follows the header, so defaults are generated
        // instead of parsed.
        if (payload.length <= 6) {
            gLogger.d(TAG, "It doesn't exist key action setting.");
            // setParam runs before genDefaultResult and before parseKeyMap, so both paths produce
            // results for the current relay flag and side.
            KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
            List<LorvevelGestureInfo> gListGestureInfo = KeyActionUtility.genDefaultResult();
            for (LorvevelGestureInfo gestureInfo : gListGestureInfo) {
                KeyActionInfo.addGotGestureSetting(gestureInfo);
            }
            // The role id comes from mIsRelay, which this class does not set itself: PARTNER when
            // it is true, otherwise AGENT.
            gLorvevelMmiListenerMgr.notifyGetKeyMap(mIsRelay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), true, gListGestureInfo);
        } else {

            // Everything from index 6 onward is the setting data; for example, a 20-byte payload
            // yields 14 bytes.
            byte[] settings = new byte[payload.length - 6];

            System.arraycopy(payload, 6, settings, 0, payload.length - 6);

            KeyActionUtility.setParam(mIsRelay, gIsAgentRight);

            // parseKeyMap takes the settings as a hex string without separators, not as raw bytes.
            List<LorvevelGestureInfo> gListGestureInfo = KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(settings));
            for (LorvevelGestureInfo gestureInfo : gListGestureInfo) {
                KeyActionInfo.addGotGestureSetting(gestureInfo);
            }
            gLorvevelMmiListenerMgr.notifyGetKeyMap(mIsRelay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), true, gListGestureInfo);

        }
        // Both branches report success with status code 0; this method has no failure outcome.
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        this.mIsRespSuccess = true;
        mStatusCode = 0x00;
    }


}
