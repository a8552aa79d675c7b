/*
 * Declares the manager operations for a FOTA update, grouped as host and locking, listener
 * notifications, image and partition data, agent/client state, and routine controls. Image data
 * comes in paired own and Partner forms, each with an InputStream, a start address and a length.
 * Errors reach listeners in one of two ways: as a LorvevelFotaErrorEnum through notifyErrorCode,
 * or as free text through notifyAppListenerError.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.fotaSetting.FotaDualSettings;
import com.lorvevel.libfota1568.fota.fotaSetting.FotaSingleSettings;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.liblinker.host.AbstractHost;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public interface ILorvevelFotaMgr {

    AbstractHost getHost();
    ReentrantLock getUnfairFlowLocker();
    ILorvevelFotaStage.SKIP_TYPE getClientSkipType();
    int getFlowLockerTimeout();

    // listener utilities
    void notifyErrorCode(LorvevelFotaErrorEnum error);
    void notifyAppListenerError(String error);
    void notifyBatteryStatus(byte isCharging, int percent);
    void notifyTransmitInterval(byte type, short time);

    // FOTA
    byte getFotaStorageType();
    void setFotaStorageType(byte fotaStorageType);
    void setFlashOperationAllowed(boolean isFlashOperationAllowed);
    InputStream getFotaInputStream();
    InputStream getFotaInputStreamPartner();
    int getFotaPartitionStartAddress();
    int getFotaPartitionStartAddressPartner();
    int getFotaPartitionLength();
    int getFotaPartitionLengthPartner();
    FotaDualSettings getFotaDualSettings();
    FotaSingleSettings getFotaSingleSettings();
    int getBatteryThrd();

    // agent/client related
    void setPartitionId(byte partitionId);
    void setAgentVersion(byte[] versionResp);
    void setClientVersion(byte[] versionResp);
    /**
     * Takes both raw state responses in one call, the agent state first and the client state
     * second.
     */
    void setAgentClientFotaState(byte[] agentStateResp, byte[] clientStateResp);
    void setProgressRoleIndex(AgentPartnerEnum agentPartnerEnum);

    // routine related
    boolean isAdaptiveBGFOTA();
    void setClientSkipType(ILorvevelFotaStage.SKIP_TYPE clientSkipType);
    void setHistoryState(byte[] fotaState);
    boolean checkAgentIsRight();
    void setAgentIsRight(boolean isAgent);
    int getLongPacketCmdCount();
    boolean isLongPacketMode();
    void enableLongPacketMode(boolean isLongPacketMode);
    /**
     * These setters match the partition getters above; the Partner variants take the same int
     * start address and length pair for the partner side.
     */
    void setFotaPartitionStartAddress(int fotaPartitionStartAddress);
    void setFotaPartitionLength(int fotaPartitionLength);
    void setFotaPartitionStartAddressPartner(int fotaPartitionStartAddress);
    void setFotaPartitionLengthPartner(int fotaPartitionLength);
    void startLongPacketTimer();
    void stopLongPacketTimer();
    boolean startRspTimer();

}
