/*
 * Defines how a stage is driven. The stage is started, it checks answers with isExpectedResp and
 * judges them in handleResp, more sends are requested through the poll methods, and completion,
 * errors and the retry limit are then read. The skip types, together with getStagesForSkip, let
 * one stage's answer drop groups of later stages.
 */
package com.lorvevel.libfota155x.stage;

import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

import java.util.LinkedList;

/**
 * One step of a FOTA run in LorvevelRaceOtaMgr: sends its RACE commands, judges the answers, and
 * may ask the manager to skip later stages that its answer made unnecessary.
 */
public interface ILorvevelFotaStage {

    /** Which group of later stages a stage's answer lets the manager skip. */
    enum SKIP_TYPE {
        /**
         * getSkipType reports one of these values, and getStagesForSkip maps it to the stages it
         * covers. None leaves every stage in place.
         */
        None, All_stages, Erase_stages, Compare_stages, CompareErase_stages, Program_stages,
        Partner_Erase_stages, Single_StateUpdate_stages
    }

    void start();

    void stop();

    boolean isStopped();

    void pollCmdQueue();

    void prePoolCmdQueue();

    void handleResp(int raceId, byte[] packet, int raceType);

    boolean isExpectedResp(int raceId, int raceType, byte[] packet);

    boolean isWaitingResp();

    int getWaitingRespCount();

    boolean isRespStatusSuccess();

    boolean isCompleted();

    boolean isCmdQueueEmpty();

    boolean isRetryUpToLimit();

    boolean isErrorOccurred();

    FotaErrorEnum getErrorCode();

    String getErrorMsg();

    byte getRespType();

    FotaStageEnum getFotaStageIndex();

    int getTotalTaskCount();

    int getCompletedTaskCount();

    SKIP_TYPE getSkipType();

    SKIP_TYPE getPartnerSkipType();

    LinkedList<FotaStage> getStagesForSkip(SKIP_TYPE skipType);
}
