/*
 * Relay variant of the extended UI data load: each constructor forwards to the matching parent
 * constructor, then sets the relay flag and a relay log tag.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageLoadUiExtDataRelay extends PeqStageLoadUiExtData {
	public PeqStageLoadUiExtDataRelay(LorvevelPeqMgr mgr, byte[] queryId) {
		super(mgr, queryId);
		TAG = "PeqStageLoadUiExtDataRelay";
		mIsRelay = true;
	}
	public PeqStageLoadUiExtDataRelay(LorvevelPeqMgr mgr, byte[] queryId, boolean isNeedCallback) {
		super(mgr, queryId, isNeedCallback);
		TAG = "PeqStageLoadUiExtDataRelay";
		mIsRelay = true;
	}
}
