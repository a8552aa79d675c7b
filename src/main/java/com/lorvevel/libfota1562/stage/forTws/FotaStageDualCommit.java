/*
 * Runs the commit step on both earbuds of a pair by building a relayed commit stage and a local
 * commit stage on the same manager and starting them back to back.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_05_Commit;

public class FotaStageDualCommit extends FotaStage {

    public FotaStageDualCommit(Lorvevel1562FotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "DualCommit";
    }

    @Override
    public final void start() {
        FotaStage fotaStageCommitRelay = new FotaStage_05_CommitRelay(mOtaMgr);
        FotaStage fotaStageCommit = new FotaStage_05_Commit(mOtaMgr);
        // The relay stage is started first, and no reply is awaited between the two start() calls.
        fotaStageCommitRelay.start();
        fotaStageCommit.start();
    }
}
