/*
 * Action labels for the single flow, declared from RestartFota to Commit, with UNKNOWN last.
 */
package com.lorvevel.libfota1568.fota.actionEnum;

public enum SingleActionEnum {
    RestartFota,
    NeedToUpdateReconnectNvKey,
    StartFota,
    RestoreOldFileSystem,
    RestoreNewFileSystem,
    RestartNvKeyUpdate,
    Commit,
    UNKNOWN
}
