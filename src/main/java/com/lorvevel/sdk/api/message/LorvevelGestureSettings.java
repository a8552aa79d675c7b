/*
 * An immutable gesture and action pair: both ids are fixed at construction and, unlike
 * LorvevelGestureInfo, there are no setters.
 */
package com.lorvevel.sdk.api.message;

/** One gesture and the action it triggers, as the SDK hands it to the app. */
public class LorvevelGestureSettings {
    private int gestureId;
    private int actionId;

    public LorvevelGestureSettings(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }

    public final int getGestureId() {
        return gestureId;
    }

    public final int getActionId() {
        return actionId;
    }
}
