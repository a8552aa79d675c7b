/*
 * Action labels for the LEA flow, declared in order from Initialize to Finish, followed by
 * UNKNOWN.
 */
package com.lorvevel.libfota1568.fota.actionEnum;

public enum LeaActionEnum {
    Initialize,
    AgentQuery,
    AgentFota,
    PartnerConnect,
    PartnerQuery,
    PartnerFota,
    Commit,
    AgentDisconnect,
    PartnerDisconnect,
    AgentReconnect,
    Finish,
    UNKNOWN
}
