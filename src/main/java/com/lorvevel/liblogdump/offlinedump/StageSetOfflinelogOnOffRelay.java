/*
 * Uses DumpStage's named-command constructor aimed at PARTNER and puts onOff in the request field
 * "onoff". It also sets mFlagStopWhenFail, which isStopWhenFail reports to the manager.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Relay form of the manager's SET_OFFLINELOG_ON_OFF command: switches offline logging on or off on
 * the partner, wrapped in RELAY_RACE by DumpStage.
 */
public class StageSetOfflinelogOnOffRelay extends DumpStage {

    public StageSetOfflinelogOnOffRelay(LorvevelDumpMgr mgr, byte onOff) {
        super(mgr, mgr.mCtx, "SET_OFFLINELOG_ON_OFF", AgentPartnerEnum.PARTNER);
        mFlagStopWhenFail = true;
        setRequestUInt8("onoff", onOff);
    }
}
