/*
 * Names the stages a FOTA run can be in, from None to Unknown. Many plain stages such as
 * QueryState or WriteFlash have a Tws-prefixed twin, and others cover role switch, cancellation,
 * model name and LE link settings.
 */
package com.lorvevel.libfota1562.constant;

public enum FotaStageEnum {
    None,
    InquiryFota,
    QueryState,
    StartTranscation,
    CheckIntegrity,
    Commit,
    ErasePartition,
    WriteFlash,
    GetEraseStatus,
    ComparePartition,
    WriteState,
    CheckAgentChannel,
    GetAgentClientVersion,
    GetAvaDst,
    GetBatery,
    TwsGetBatery,
    TwsQueryState,
    TwsStartTranscation,
    TwsGetEraseStatus,
    TwsComparePartition,
    TwsErasePartition,
    TwsWriteFlash,

    RoleSwitch,
    TwsCommit,
    TwsQueryPartition,
    TwsWriteState,
    Start,
    TwsActiveFotaPreparation,
    Cancel,
    GetModelName,

    GetLeLinkStatus,
    SetLeConnectionParam,
    GetRofsVersion,
    Unknown,
}
