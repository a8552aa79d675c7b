/*
 * Callback that receives user-trigger state names as text and the resulting
 * AncUserTriggerSettings.
 */
package com.lorvevel.libanc.statemachine;

import com.lorvevel.libanc.model.AncUserTriggerSettings;

public interface LorvevelAncUserTriggerStateListener {
    public void onStateUpdate(String state);

    public void onResultUpdate(AncUserTriggerSettings result);
}
