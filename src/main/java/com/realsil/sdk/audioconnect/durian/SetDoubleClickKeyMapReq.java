/*
 * Wraps a left and a right key-map byte in an application request whose payload is exactly those
 * two bytes, left first, under command id 0x1103 with write type 2. getEventId is not overridden
 * here, so the event id is whatever the superclass reports.
 */
package com.realsil.sdk.audioconnect.durian;

import com.realsil.sdk.bbpro.core.transportlayer.Command;
import com.realsil.sdk.bbpro.profile.AppReq;

public final class SetDoubleClickKeyMapReq
        extends AppReq {

    public final byte left;

    public final byte right;

    public SetDoubleClickKeyMapReq(byte left, byte right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public short getCommandId() {
        return 0x1103;
    }

    @Override
    public Command encode() {
        return new Command.Builder()
                .writeType(2)
                .packet(getCommandId(), new byte[]{left, right})
                .eventId(getEventId())
                .build();
    }

    @Override
    public Command encode(int writeType) {
        // Ignores writeType and returns the same fixed write-type command as encode().
        return encode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(String.format(
                "SetDoubleClickKeyMapReq(0x%04X) {", getCommandId()));
        // A negative byte prints in its unsigned two-digit form, e.g. -1 prints as FF.
        sb.append(String.format("\n\tL=0x%02X, R=0x%02X", left, right));
        sb.append("\n}");
        return sb.toString();
    }

    public static class Builder {

        public final byte left;

        public final byte right;

        public Builder(byte left, byte right) {
            this.left = left;
            this.right = right;
        }

        public SetDoubleClickKeyMapReq build() {
            return new SetDoubleClickKeyMapReq(left, right);
        }
    }
}
