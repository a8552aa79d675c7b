/*
 * Wraps the power mode given at construction in a one-byte payload and queues it as a single
 * command.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdSwitchPowerMode;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * Switches the agent's power mode to the given mode.
 */
public class FotaStage_SwitchPowerMode extends FotaStage {

    /**
     * Sent as the only payload byte, with no check on its value.
     */
    protected byte mPowerMode;

    public FotaStage_SwitchPowerMode(Lorvevel1562FotaMgr fotaMgr, byte powerMode) {
        super(fotaMgr);
        TAG = "SwitchPowerMode";
        mRaceId = 0x020D;
        mRaceRespType = RaceType.RESPONSE;
        mPowerMode = powerMode;
    }

    @Override
    public final void genRacePackets() {
        // A new one-element array is built on each call.
        placeCmd(new RaceCmdSwitchPowerMode(new byte[]{mPowerMode}));
    }
}
