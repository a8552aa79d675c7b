/*
 * Declares what a manager needs to run one FOTA stage. The methods fall into three groups: sending
 * (start, prePoolCmdQueue, pollCmdQueue), matching answers (isExpectedResp, handleResp,
 * getWaitingRespCount, getRspTimeoutMs) and reading the outcome (isCompleted, isErrorOccurred,
 * getErrorCode, isRetryUpToLimit, getSkipType).
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;

import java.util.LinkedList;

/**
 * One step of a 1568 FOTA run in the managers of this library: sends its RACE commands, judges the
 * answers, and may ask the manager to skip later stages that its answer made unnecessary.
 */
public interface ILorvevelFotaStage {

    /** Which group of later stages a stage's answer lets the manager skip. */
    enum SKIP_TYPE {
        None, All_stages, Erase_stages, Client_Erase_stages, Compare_stages, CompareErase_stages,
        Program_stages, Sinlge_StateUpdate_stages, WritePartnerStateCheckIntegrity_stages
    }

    void start();

    void stop();

    boolean isStopped();

    void pollCmdQueue();

    void prePoolCmdQueue();

    /** False when the answer was already taken (a duplicate). */
    boolean handleResp(int raceId, byte[] packet, int raceType);

    boolean isExpectedResp(int raceId, int raceType);

    int getWaitingRespCount();

    boolean isRespStatusSuccess();

    boolean isCompleted();

    boolean isCmdQueueEmpty();

    boolean isRetryUpToLimit();

    boolean isErrorOccurred();

    LorvevelFotaErrorEnum getErrorCode();

    byte getRespType();

    int getRaceID();

    int getRspTimeoutMs();

    int getTotalTaskCount();

    int getCompletedTaskCount();

    SKIP_TYPE getSkipType();

    /**
     * Turns a skip group, normally the one this stage reported through getSkipType, into the
     * concrete stages to drop from the run; the list can hold several stages.
     */
    LinkedList<FotaStage> getStagesForSkip(SKIP_TYPE skipType);
}
