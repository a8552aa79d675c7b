/*
 * A mutable pair of gesture id and action id. The no-argument constructor leaves both at 0 until
 * the setters run, and neither setter checks ranges.
 */
package com.lorvevel.libutils.Common;

/** One gesture and the action it triggers, as the MMI libraries keep it. */
public class LorvevelGestureInfo {
    private int gestureId;
    private int actionId;

    public LorvevelGestureInfo() {
    }

    public LorvevelGestureInfo(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }

    public final int getGestureId() {
        return gestureId;
    }

    public final int getActionId() {
        return actionId;
    }

    public final void setGestureId(int gestureId) {
        this.gestureId = gestureId;
    }

    public final void setActionId(int actionId) {
        this.actionId = actionId;
    }
}
