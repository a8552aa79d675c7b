/*
 * Both callbacks receive only the failing stage's name, not its status or error reason.
 */
package com.lorvevel.libmmi;

/**
 * Told by LorvevelMmiMgr when a stage started through startCustomizedMmiStages stops on a failure
 * or gets no answer in time.
 */
public interface LorvevelCustomizedApiListener {
    void onStopped(String stageName);
    void onRspTimeout(String stageName);
}
