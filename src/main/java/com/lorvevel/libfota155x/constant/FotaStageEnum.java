/*
 * Lists the stages an update passes through, from None across inquiry, erase, write, integrity
 * check, commit and cancel. Tws-prefixed entries are the matching stages for the Tws flow, and
 * Unknown is the fallback.
 */
package com.lorvevel.libfota155x.constant;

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
    Ping,
    Unknown,
}
