/*
 * Shared base for the control interfaces: global listener registration.
 */
package com.lorvevel.sdk.api.control;

public interface LorvevelBaseControl {
    void registerGlobalListener(LorvevelDeviceListener callback);
    void unregisterGlobalListener(LorvevelDeviceListener callback);
}
