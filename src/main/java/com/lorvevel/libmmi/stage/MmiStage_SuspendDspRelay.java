package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStage_SuspendDspRelay extends MmiStage_SuspendDsp{
	/** Constructor
	 * @param mmiMgr -- LorvevelMmiMgr
	 */
	public MmiStage_SuspendDspRelay(LorvevelMmiMgr mmiMgr){
		super(mmiMgr);
		// The super constructor already ran this override of init, so the relay ids are set;
		// calling it again changes nothing.
		init();
	}
	/** Constructor
	 * @param mmiMgr -- LorvevelMmiMgr
	 */
	public MmiStage_SuspendDspRelay(LorvevelMmiMgr mmiMgr, int retry){
		super(mmiMgr);
		init();
		// Assigned after init, so the caller's retry count replaces the default.
		mMaxRetry = retry;
	}

	@Override
	final void init(){
		mRaceId              = 3329;
		mRaceRespType        = RaceType.INDICATION;
		mRelayRaceId		 = 3585;
		mRelayRaceRespType   = RaceType.RESPONSE;
		mIsRelay = true;
	}

	@Override
	protected final void placeCmd(final RacePacket rp){
		// Only the wrapped relay packet is queued and stored under TAG; the inner packet is never
		// sent alone.
		RacePacket wrappedRP = createWrappedRelayPacket(rp);
		mCmdPacketQueue.offer(wrappedRP); // put it at the end
		mCmdPacketMap.put(TAG, wrappedRP);
	}


}
