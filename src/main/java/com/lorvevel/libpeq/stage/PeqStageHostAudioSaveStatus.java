/*
 * Sends race id 2557 with a zero byte followed by the target NV key for the PEQ coefficients. The
 * response status alone decides whether the stage completes or errors.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PeqStageHostAudioSaveStatus extends PeqStage {
	public PeqStageHostAudioSaveStatus(LorvevelPeqMgr mgr) {
		super(mgr);
		TAG = "PeqStageHostAudioSaveStatus";
		mRaceId = 2557;
		mRaceRespType = RaceType.RESPONSE;
	}

	@Override
	protected final RacePacket genCmd() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The leading zero byte always comes before the key bytes.
		baos.write(0);
		try {
			baos.write(gMgrPeqData.getPeqCoefTargetNvKey());
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] payload = baos.toByteArray();
		RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP,
				mRaceId, payload);
		return packet;
	}

	@Override
	void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status,
			int raceType) {
		// Any nonzero status sets mIsError instead of completing; the payload is not inspected.
		if (status == 0) {
			mIsCompleted = true;
		} else {
			mIsError = true;
		}
	}

}
