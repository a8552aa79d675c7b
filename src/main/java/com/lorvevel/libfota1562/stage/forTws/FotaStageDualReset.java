/*
 * Runs the detach-and-reset step on both earbuds by building a relayed reset stage and a local
 * reset stage on the same manager and starting them back to back.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_05_DetachReset;

public class FotaStageDualReset extends FotaStage {

    public FotaStageDualReset(Lorvevel1562FotaMgr fotaMgr) {
        super(fotaMgr);
        TAG = "DualReset";
    }

    @Override
    public final void start() {
        FotaStage fotaStageDetachResetRelay = new FotaStage_05_DetachResetRelay(mOtaMgr);
        FotaStage fotaStageDetachReset = new FotaStage_05_DetachReset(mOtaMgr);
        // The relay stage is started first, and no reply is awaited between the two start() calls.
        fotaStageDetachResetRelay.start();
        fotaStageDetachReset.start();
    }
}
