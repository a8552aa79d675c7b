package com.lorvevel.libpeq;

import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;

/**
 * PEQ Listener
 */
public interface LorvevelPeqListener {
    /**
     * The action's stages all completed
     */
    void OnActionCompleted(LorvevelPeqMgr.Action action);

    /**
     * A stage of the action failed
     */
    void OnActionError(LorvevelPeqMgr.Action action);

    /**
     * PEQ UI data read from the device, null when there is none
     */
    void OnLoadPeqUiData(PeqUiDataStru peqUiDataStru);

    /**
     * PEQ UI extension data read from the device, null when there is none
     */
    void OnLoadPeqUiExtData(PeqUiExtDataStru peqUiExtDataStru);

    /**
     * The named stage got no answer
     */
    void OnResponseTimeout(String stageName);

    /**
     * The backup PEQ subset was read
     */
    void OnLoadBackupPeqSubContent();
}
