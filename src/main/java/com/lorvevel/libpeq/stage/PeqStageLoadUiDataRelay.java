/*
 * Load-UI-data stage with the relay flag set; it keeps the parent's TAG.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageLoadUiDataRelay extends PeqStageLoadUiData {
	public PeqStageLoadUiDataRelay(LorvevelPeqMgr mgr, byte[] queryId) {
		super(mgr, queryId);
		mIsRelay = true;
	}
}
