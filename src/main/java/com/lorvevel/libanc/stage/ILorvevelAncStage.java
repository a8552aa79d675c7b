/*
 * Contract a stage runner drives: start it, pre-poll and poll its command queue, match and handle
 * responses, then query completion, errors, retries and progress counts.
 */
package com.lorvevel.libanc.stage;

public interface ILorvevelAncStage {
    void pollCmdQueue();
    String getErrorReason();
    boolean isExpectedResp(int raceId, int raceType, byte[] payload);
    void handleResp(int raceId, byte[] packet, int raceType);
    boolean isCompleted();
    boolean isErrorOccurred();
    boolean isRespStatusSuccess();
    byte getStatus();
    boolean doRetry();
    boolean isStopped();
    boolean isRetryUpToLimit();
    boolean isCmdQueueEmpty();
    void start();
    void stop();
    boolean isWaitingResp();
    byte getRespType();
    boolean isStopWhenFail();

    boolean isCustomizedStage();
    void prePoolCmdQueue();

    int getCompletedTaskCount();

    int getTotalTaskCount();

    String getSimpleName();
}
