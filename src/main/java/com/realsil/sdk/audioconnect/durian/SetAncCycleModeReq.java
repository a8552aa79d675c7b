/*
 * Request that sends one mode byte, such as a DurianConstants.AncCycleMode value, under command id
 * 0x1101; DurianModelClient.processAckPacket matches that id and reports
 * Operation.SET_ANC_APT_CYCLE_MODE.
 */
package com.realsil.sdk.audioconnect.durian;

import com.realsil.sdk.bbpro.core.transportlayer.Command;
import com.realsil.sdk.bbpro.profile.AppReq;

public final class SetAncCycleModeReq extends AppReq {

    public final byte mode;

    public SetAncCycleModeReq(byte mode) {
        this.mode = mode;
    }

    /**
     * The writeType argument is ignored; both encode methods build the same command with write
     * type 2.
     */
    @Override
    public Command encode(int writeType) {
        return encode();
    }

    @Override
    public String toString() {
        return String.format("SetAncCycleModeReq(0x%04X) {", getCommandId()) +
                String.format("\n\tmode=0x%02X", mode) +
                "\n}";
    }

    @Override
    public Command encode() {
        // The payload is just the mode byte, e.g. TRANSPARENCY gives {0x04}.
        return new Command.Builder()
                .writeType(2)
                .packet(getCommandId(), new byte[]{mode})
                .eventId(getEventId())
                .build();
    }

    @Override
    public short getCommandId() {
        return 0x1101;
    }

    public static class Builder {
        public final byte mode;

        public Builder(byte mode) {
            this.mode = mode;
        }

        public SetAncCycleModeReq build() {
            return new SetAncCycleModeReq(mode);
        }
    }
}
