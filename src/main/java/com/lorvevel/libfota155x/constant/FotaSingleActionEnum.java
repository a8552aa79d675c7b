/*
 * Names the actions of the single-device update flow, including restarts, file system restores and
 * commit, with UNKNOWN as fallback.
 */
package com.lorvevel.libfota155x.constant;

public enum FotaSingleActionEnum {
    RestartFota,
    NeedToUpdateReconnectNvKey,
    StartFota,
    RestoreOldFileSystem,
    RestoreNewFileSystem,
    RestartNvKeyUpdate,
    Commit,
    FotaComplete,
    UNKNOWN,
}
