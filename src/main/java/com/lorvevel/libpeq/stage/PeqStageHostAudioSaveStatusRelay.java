/*
 * Reuses the save-status command and response handling, adding the relay flag and its own log tag.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageHostAudioSaveStatusRelay extends PeqStageHostAudioSaveStatus {
	public PeqStageHostAudioSaveStatusRelay(LorvevelPeqMgr mgr) {
		super(mgr);
		TAG = "PeqStageHostAudioSaveStatusRelay";
		mIsRelay = true;
	}
}
