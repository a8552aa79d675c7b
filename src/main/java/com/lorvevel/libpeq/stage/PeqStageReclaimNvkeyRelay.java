/*
 * Variant of PeqStageReclaimNvkey that passes the option through and then sets mIsRelay to true;
 * nothing else differs.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageReclaimNvkeyRelay extends PeqStageReclaimNvkey {

    public PeqStageReclaimNvkeyRelay(LorvevelPeqMgr mgr, Option option) {
        super(mgr, option);
        mIsRelay = true;
    }
}
