/*
 * Action labels for the dual flow, declared from RoleSwitch through TwsCommit, with UNKNOWN last.
 */
package com.lorvevel.libfota1568.fota.actionEnum;

public enum DualActionEnum {
    RoleSwitch,
    StartFota,
    StartNvKeyUpdate,
    TwsCommit,
    UNKNOWN
}
