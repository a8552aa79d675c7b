/*
 * Queries and actions the MMI manager uses on a stage; MmiStage implements all of them, and
 * isContinueReceivingNextPackage and isWaitingResp tell whether the stage should stay current.
 */
package com.lorvevel.libmmi.stage;

/**
 * Contract LorvevelMmiMgr uses to start a stage, match replies, and decide whether to retry,
 * wait for more packets or stop.
 */
public interface ILorvevelMmiStage {
    boolean isExpectedResp(int raceId, int raceType, byte[] packet);
    void handleResp(int raceId, byte[] packet, int raceType);
    boolean isContinueReceivingNextPackage();
    boolean isRespStatusSuccess();
    boolean doRetry();
    void start();
    boolean isWaitingResp();
    boolean isStopWhenFail();
    boolean isCustomizedStage();
    String getSimpleName();
}
