/*
 * Relay form of MmiStage_ResumeDsp: the constructor swaps in the outer and relay command ids, and
 * placeCmd wraps each command before queuing it.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStage_ResumeDspRelay extends MmiStage_ResumeDsp{
	/** Constructor
	 * @param mgr -- MmiMgr
	 */
	public MmiStage_ResumeDspRelay(LorvevelMmiMgr mgr) {
		super(mgr);
		mRaceId              = 3329;
		mRaceRespType        = RaceType.INDICATION;
		mRelayRaceId         = 3586;
		mRelayRaceRespType   = RaceType.RESPONSE;
		mIsRelay = true;
	};

	@Override
	protected final void placeCmd(final RacePacket rp){
		// Queues and maps the wrapper rather than rp, so lookups by TAG return the wrapped packet.
		RacePacket wrappedRP = createWrappedRelayPacket(rp);
		mCmdPacketQueue.offer(wrappedRP); // put it at the end
		mCmdPacketMap.put(TAG, wrappedRP);
	}

}
