/*
 * Targets PARTNER through DumpStage's named-command constructor and sends systemLogSetting as the
 * "payload" request array. It fills the "nvkey_id" response field with 0xF007 and sets
 * mFlagStopWhenFail, so isStopWhenFail reports true.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Relay form of the manager's SET_SYSTEMLOG_SETTING command: writes the system log setting (NV key
 * 0xF007) on the partner, wrapped in RELAY_RACE by DumpStage.
 */
public class StageSetSystemLogSettingRelay extends DumpStage {

    public StageSetSystemLogSettingRelay(LorvevelDumpMgr mgr, byte[] systemLogSetting) {
        super(mgr, mgr.mCtx, "SET_SYSTEMLOG_SETTING", AgentPartnerEnum.PARTNER);
        mFlagStopWhenFail = true;
        setRequestArray("payload", systemLogSetting);
        setResponseUInt16("nvkey_id", (short) 0xF007);
    }
}
