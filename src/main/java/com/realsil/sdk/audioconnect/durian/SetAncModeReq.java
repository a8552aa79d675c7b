/*
 * Wraps one ANC mode byte in an application request. encode sends the mode as the only payload
 * byte after command id 0x1104, tags the command with event id 0x2101 and always uses write type
 * 2. The Builder only passes its mode to the constructor.
 */
package com.realsil.sdk.audioconnect.durian;

import com.realsil.sdk.bbpro.core.transportlayer.Command;
import com.realsil.sdk.bbpro.profile.AppReq;

public final class SetAncModeReq
        extends AppReq {

    /**
     * These are the named values for mode, but the constructor accepts any byte and does not check
     * it against them.
     */
    public static final byte AVP_ANC_NULL = 0x00;

    public static final byte AVP_ANC_CLOSE = 0x01;

    public static final byte AVP_ANC_OPEN = 0x02;

    public static final byte AVP_ANC_TRANSPARENCY = 0x03;

    public final byte mode;

    public SetAncModeReq(byte mode) {
        this.mode = mode;
    }

    @Override
    public short getCommandId() {
        return 0x1104;
    }

    @Override
    public short getEventId() {
        return 0x2101;
    }

    @Override
    public Command encode() {
        return new Command.Builder()
                .writeType(2)
                .packet(getCommandId(), new byte[]{mode})
                .eventId(getEventId())
                .build();
    }

    @Override
    public Command encode(int writeType) {
        // The writeType argument is ignored, so the result is identical to encode().
        return encode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(String.format(
                "SetAncModeReq(0x%04X) {", getCommandId()));
        sb.append(String.format("\n\tmode=0x%02X", mode));
        sb.append("\n}");
        return sb.toString();
    }

    public static class Builder {

        public final byte mode;

        public Builder(byte mode) {
            this.mode = mode;
        }

        public SetAncModeReq build() {
            return new SetAncModeReq(mode);
        }
    }
}
