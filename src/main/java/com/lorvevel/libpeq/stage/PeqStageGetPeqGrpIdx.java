/*
 * Asks the device for the PEQ index of module 0 with race id 2305, then stores the reported index
 * in the manager's shared PEQ data.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

public class PeqStageGetPeqGrpIdx extends PeqStage {
	final short MODULE_ID = 0;

	public PeqStageGetPeqGrpIdx(LorvevelPeqMgr mgr) {
		super(mgr);
		TAG = "PeqStageGetPeqGrpIdx";
		mRaceId = 2305;
		mRaceRespType = RaceType.RESPONSE;
	}

	@Override
	protected final RacePacket genCmd() {
		RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP,
				mRaceId);
		// The payload is exactly the two bytes of the module id.
		byte[] payload = Converter.shortToBytes(MODULE_ID);
		packet.setPayload(new byte[] { payload[0], payload[1] });
		return packet;
	}

	@Override
	protected final void parsePayloadAndCheckCompeted(int raceId,
			byte[] payload, byte status, int raceType) {
		gLogger.d(TAG, "rx packet: " + Converter.byte2HexStr(payload));

		// A wrong id, a payload shorter than 10 bytes, a nonzero status byte or a different module
		// id all leave mIsCompleted false.
		if (raceId == 2305) {
			if (payload.length >= 10) {
				// payload[6..7]: module id, payload[8]: status, payload[9]: PEQ index
				if (payload[8] == 0x00) {
					// The two bytes are passed in reverse order, the same way
					// PeqStageLoadUiExtData decodes BandCount.
					short moduleId = Converter.bytesToShort(payload[7],
							payload[6]);
					gLogger.d(TAG, "module id = " + moduleId);
					if (moduleId == MODULE_ID) {
						gMgrPeqData.mPEQIdx = payload[9];
						mIsCompleted = true;
						return;
					}
				}
			}
		}
	}
}
