/*
 * Names the actions a dual FOTA flow can be set to.
 */
package com.lorvevel.libfota1562.constant;

public enum FotaDualActionEnum {
    StartFota,
    RestoreNewFileSystem,
    UpdateNvr,
    TwsCommit,
    Reset,
    Cancel,
    FotaComplete,
    UNKNOWN
}
