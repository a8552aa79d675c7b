/*
 * Beyond sending and judging, a stage reports progress through its task counts, failure through
 * the error methods, and whether a failure should stop the flow through isStopWhenFail.
 */
package com.lorvevel.libcommon.stage;

/**
 * One step of a LorvevelCommonMgr flow: sends its RACE commands, then judges the answers the
 * manager hands it.
 */
public interface ILorvevelCommonStage {
    void start();

    void pollCmdQueue();

    void prePoolCmdQueue();

    void handleResp(int raceId, byte[] respPacket, int raceType);

    boolean isExpectedResp(int raceId, int raceType, byte[] respData);

    boolean isWaitingResp();

    boolean isCompleted();

    boolean isCmdQueueEmpty();

    boolean isRetryUpToLimit();

    boolean doRetry();

    boolean isRespStatusSuccess();

    boolean isStopWhenFail();

    byte getRespType();

    byte getStatus();

    void stop();

    boolean isStopped();

    int getTotalTaskCount();

    int getCompletedTaskCount();

    boolean isErrorOccurred();

    String getErrorReason();

    String getSimpleName();
}
