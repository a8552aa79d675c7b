/*
 * Sends the single-device power-mode switch to the partner side. The constructor replaces the
 * parent's ids and response types with relay ones, and placeCmd wraps each command the parent
 * builds in a relay packet before queueing it and storing it under TAG.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_SwitchPowerMode;

public class FotaStage_SwitchPowerModeRelay extends FotaStage_SwitchPowerMode {

	public FotaStage_SwitchPowerModeRelay(Lorvevel1562FotaMgr fotaMgr, byte powerMode) {
		super(fotaMgr, powerMode);
		TAG = "SwitchPowerModeRelay";

		mRaceId = 0x0D01;
		mRaceRespType = RaceType.INDICATION;

		mRelayRaceId = 0x020D;
		mRelayRaceRespType = RaceType.RESPONSE;

		this.mPowerMode = powerMode;

		mIsRelay = true;

	}

	@Override
	protected final void placeCmd(RacePacket racePacket) {
		// Only the wrapped packet is queued and stored, so any later status update by TAG applies
		// to the relay wrapper.
		RacePacket packet = createWrappedRelayPacket(racePacket);
		mCmdPacketQueue.offer(packet);
		mCmdPacketMap.put(TAG, packet);
	}


}
