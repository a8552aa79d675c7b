/*
 * Targets PARTNER through the named-command constructor and sends the caller's unixTime bytes
 * unchanged as the "unix_time" field, so their length and byte order are up to the caller.
 * mFlagStopWhenFail is set.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Relay form of the manager's SET_UNIXTIME_STAMP command: sets the partner's clock (seconds, local
 * time), wrapped in RELAY_RACE by DumpStage.
 */
public class StageSetUnixTimeStampRelay extends DumpStage {

    public StageSetUnixTimeStampRelay(LorvevelDumpMgr mgr, byte[] unixTime) {
        super(mgr, mgr.mCtx, "SET_UNIXTIME_STAMP", AgentPartnerEnum.PARTNER);
        mFlagStopWhenFail = true;
        setRequestArray("unix_time", unixTime);
    }
}
