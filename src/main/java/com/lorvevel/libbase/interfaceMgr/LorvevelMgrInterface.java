/*
 * The only contract is destroy, called when the manager is no longer needed.
 */
package com.lorvevel.libbase.interfaceMgr;

/**
 * A manager that a device control holds for one library (MMI, ANC, HA …); the SDK destroys it when
 * the device goes.
 */
public interface LorvevelMgrInterface {
    void destroy();
}
