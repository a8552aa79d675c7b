/*
 * Defines how the FOTA manager drives a stage. The manager starts the stage and fills its command
 * queue. It then routes each incoming answer through isExpectedResp and handleResp. It polls the
 * waiting, completed, retry-limit and error flags to decide whether to move on, resend or abort. A
 * stage's answer can also drop later stages from the run: getSkipType names which group may go,
 * and getStagesForSkip returns that group's stages.
 */
package com.lorvevel.libfota1562.stage;

import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;

import java.util.LinkedList;

/**
 * One step of a FOTA run in Lorvevel1562FotaMgr: sends its RACE commands (wrapped for the partner
 * when relayed), judges the answers, and may ask the manager to skip later stages that its answer
 * made unnecessary.
 */
public interface ILorvevelFotaStage {

    /** Which group of later stages a stage's answer lets the manager skip. */
    enum SKIP_TYPE {
        None, All_stages, Erase_stages, Client_Erase_stages, Compare_stages, CompareErase_stages,
        Program_stages, Sinlge_StateUpdate_stages
    }

    void start();

    void stop();

    boolean isStopped();

    void prePoolCmdQueue();

    /** Judges one answer and returns its status (0 for success). */
    byte handleResp(int raceId, byte[] packet, int raceType);

    boolean isExpectedResp(byte raceType, int raceId, byte[] packet);

    boolean isWaitingResp();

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

    LinkedList<FotaStage> getStagesForSkip(SKIP_TYPE skipType);
}
