/*
 * Callback through which the update manager reports each finished LeaActionEnum step.
 */
package com.lorvevel.libfota1568.fota.statemachine;

import com.lorvevel.libfota1568.fota.actionEnum.LeaActionEnum;

public interface LorvevelLeaFotaStateListener {
    void onStateUpdate(LeaActionEnum action);
}
