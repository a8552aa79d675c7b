/*
 * Names the actions of the dual-device update flow, with UNKNOWN as fallback.
 */
package com.lorvevel.libfota155x.constant;

public enum FotaDualActionEnum
{
    RoleSwitch,
    StartFota,
    StartNvKeyUpdate,
    TwsCommit,
    FotaComplete,
    UNKNOWN,
}
