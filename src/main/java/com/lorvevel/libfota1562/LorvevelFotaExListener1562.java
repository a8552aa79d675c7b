package com.lorvevel.libfota1562;

/**
 * Extended FOTA callbacks. Stage, error and role values arrive as enum ordinals.
 */
public interface LorvevelFotaExListener1562 {
    void onFailed(int stageEnum, int errorEnum);

    void onDeviceRebooted();

    void onProgressChanged(int role, int percent);

    void onCompleted();

    void onTransferCompleted();

    void onAgentChannelReceived(boolean isRightAgent);
}
