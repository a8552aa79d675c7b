/*
 * Wraps a one-byte ear-detection state in an application request. encode sends the state as the
 * single payload byte under command id 0x1100, expects event 0x2100 and always uses write type 2.
 * The Builder only passes the state to the constructor.
 */
package com.realsil.sdk.audioconnect.durian;

import com.realsil.sdk.bbpro.core.transportlayer.Command;
import com.realsil.sdk.bbpro.profile.AppReq;

public final class SetEarDetectionReq
        extends AppReq {

    /**
     * DISABLE and ENABLE are the named states, but any byte passed to the constructor is sent
     * unchanged.
     */
    public static final byte DISABLE = 0x00;

    public static final byte ENABLE = 0x01;

    public final byte state;

    public SetEarDetectionReq(byte state) {
        this.state = state;
    }

    @Override
    public short getCommandId() {
        return 0x1100;
    }

    @Override
    public short getEventId() {
        return 0x2100;
    }

    @Override
    public Command encode() {
        return new Command.Builder()
                .writeType(2)
                .packet(getCommandId(), new byte[]{state})
                .eventId(getEventId())
                .build();
    }

    @Override
    public Command encode(int writeType) {
        // writeType is ignored, so callers cannot change the write type through this overload.
        return encode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(String.format(
                "SetEarDetectionReq(0x%04X) {", getCommandId()));
        sb.append(String.format("\n\tstate=0x%02X", state));
        sb.append("\n}");
        return sb.toString();
    }

    public static class Builder {

        public final byte state;

        public Builder(byte state) {
            this.state = state;
        }

        public SetEarDetectionReq build() {
            return new SetEarDetectionReq(state);
        }
    }
}
