/*
 * Gives control classes a shared list of global listeners and a way to broadcast to all of them.
 * registerGlobalListener and unregisterGlobalListener add and remove listeners while holding a
 * lock on the list. onGlobalRead and onGlobalChanged log the call, then pass the status code and
 * message to each registered listener's onRead or onChanged. Subclasses supply execFlow to run a
 * FlowObj.
 */
package com.lorvevel.sdk;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelBaseControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.LinkedList;

public abstract class SDKBaseControl implements LorvevelBaseControl {

    String TAG = "SDKBaseControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    protected LinkedList<LorvevelDeviceListener> gDeviceListenerList = new LinkedList<>();

    @Override
    public final void registerGlobalListener(LorvevelDeviceListener deviceListener) {
        gLogger.d(TAG, "function = registerGlobalListener");
        synchronized (gDeviceListenerList) {
            // contains compares with equals, so registering the same listener twice leaves one
            // entry, and that listener is called once per broadcast.
            if(!gDeviceListenerList.contains(deviceListener)) {
                gLogger.d(TAG, "state = gDeviceListenerList.add()");
                gDeviceListenerList.add(deviceListener);
                gLogger.d(TAG, "variable = gDeviceListenerList size: " + gDeviceListenerList.size());
            }
        }
    }

    @Override
    public final void unregisterGlobalListener(LorvevelDeviceListener deviceListener) {
        gLogger.d(TAG, "function = unregisterGlobalListener");
        synchronized (gDeviceListenerList) {
            if(gDeviceListenerList.contains(deviceListener)) {
                gLogger.d(TAG, "state = gDeviceListenerList.remove()");
                gDeviceListenerList.remove(deviceListener);
                gLogger.d(TAG, "variable = gDeviceListenerList size: " + gDeviceListenerList.size());
            }
        }
    }

    public final void onGlobalRead(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        gLogger.d(TAG, "function = onGlobalRead");
        synchronized (gDeviceListenerList) {
            // statusCode is dereferenced here, so it must not be null. The message may be null and
            // is logged only when present.
            gLogger.d(TAG, "variable = code: " + statusCode.getDescription());
            if (lorvevelBaseMsg != null)
                gLogger.d(TAG, "variable = msg: " + lorvevelBaseMsg.getMsgID().getCmdName());

            // The loop walks a copy, so a listener can register or unregister from inside its
            // callback on this thread without breaking it, because the lock is reentrant. Other
            // threads block on the lock until every listener has returned.
            for(LorvevelDeviceListener listener : new LinkedList<>(gDeviceListenerList)) {
                listener.onRead(statusCode, lorvevelBaseMsg);
            }
        }
    }

    public final void onGlobalChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        gLogger.d(TAG, "function = onGlobalChanged");
        synchronized (gDeviceListenerList) {
            gLogger.d(TAG, "variable = code: " + statusCode.getDescription());
            if (lorvevelBaseMsg != null) {
                gLogger.d(TAG, "variable = msg: " + lorvevelBaseMsg.getMsgID().getCmdName());
                gLogger.d(TAG, "variable = isPush: " + lorvevelBaseMsg.isPush());
            }
            for(LorvevelDeviceListener listener : new LinkedList<>(gDeviceListenerList)) {
                listener.onChanged(statusCode, lorvevelBaseMsg);
            }
        }
    }

    abstract boolean execFlow(FlowObj flow);

}
