/*
 * PeqStageUpdateAudioPath with mIsRelay set to true after the parent constructor; no other
 * changes.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageUpdateAudioPathRelay extends PeqStageUpdateAudioPath {

    public PeqStageUpdateAudioPathRelay(LorvevelPeqMgr mgr) {
        super(mgr);
        mIsRelay = true;
    }
}
