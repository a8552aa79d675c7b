/*
 * Single-flow action names. Commit stands where the dual list has TwsCommit.
 */
package com.lorvevel.libfota1562.constant;

public enum FotaSingleActionEnum {
    StartFota,
    RestoreNewFileSystem,
    UpdateNvr,
    Commit,
    Reset,
    Cancel,
    FotaComplete,
    UNKNOWN
}
