/*
 * Methods the dump manager calls on the current stage. start queues and sends its commands, and
 * incoming packets are filtered with isExpectedResp before handleResp. The status, retry, stop and
 * task-count queries steer what happens next.
 */
package com.lorvevel.liblogdump.stage;

/**
 * Contract LorvevelDumpMgr uses to start a dump stage, match replies, and decide whether to
 * retry, wait for more packets or stop.
 */
public interface ILorvevelDumpStage {
    void start();
    void pollCmdQueue();
    void prePoolCmdQueue();
    void handleResp(int raceId, byte[] packet, int raceType);
    boolean isCompleted();
    boolean isCmdQueueEmpty();
    boolean isRetryUpToLimit();
    byte getRespType();
    boolean isExpectedResp(int raceId, int raceType, byte[] packet);
    boolean isRespStatusSuccess();
    byte getStatus();
    void stop();
    boolean isStopped();
    int getTotalTaskCount();
    int getCompletedTaskCount();
    boolean isErrorOccurred();
    String getErrorReason();
    String getSimpleName();
    boolean doRetry();
    boolean isStopWhenFail();
}
