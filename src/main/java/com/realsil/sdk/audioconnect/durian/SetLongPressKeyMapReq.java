/*
 * Builds the long-press key-map request for both channels and picks the payload layout from the
 * software and device versions stored with the two state bytes. encode produces one of three
 * shapes under command id 0x1102 with write type 2. The Builder takes the versions first and the
 * channel bytes through action, then build.
 */
package com.realsil.sdk.audioconnect.durian;

import com.realsil.sdk.bbpro.core.transportlayer.Command;
import com.realsil.sdk.bbpro.profile.AppReq;

public final class SetLongPressKeyMapReq
        extends AppReq {

    /**
     * These are the named channel states; as 0 and 1 they survive even the single-bit layout
     * below.
     */
    public static final byte SISI = 0x00;

    public static final byte NOISE_CONTROL = 0x01;

    public final byte deviceVersion;

    public final int softwareVersion;

    public final byte lchState;

    public final byte rchState;

    public SetLongPressKeyMapReq(byte deviceVersion, int softwareVersion, byte lchState, byte rchState) {
        this.deviceVersion = deviceVersion;
        this.softwareVersion = softwareVersion;
        this.lchState = lchState;
        this.rchState = rchState;
    }

    @Override
    public short getCommandId() {
        return 0x1102;
    }

    @Override
    public Command encode() {
        byte[] packet;
        // Software version 1 or lower gets one byte with the left state in bit 1 and the right
        // state in bit 0, e.g. lch=1, rch=0 gives 0x02; any higher bits of either state are
        // dropped.
        if (softwareVersion <= 1) {
            packet = new byte[]{(byte) ((lchState << 1) & 0x02 | (rchState & 0x01))};
        } else {
            // these device versions pack both channel states into a single byte
            switch (deviceVersion) {
                case 3:
                case 7:
                case 8:
                    // The left state goes in the high nibble and the right state in the low
                    // nibble, e.g. lch=1, rch=1 gives 0x11; only the low four bits of each state
                    // are kept.
                    packet = new byte[]{(byte) ((lchState << 4) & 0xF0 | (rchState & 0x0F))};
                    break;
                default:
                    packet = new byte[]{lchState, rchState};
                    break;
            }
        }
        return new Command.Builder()
                .writeType(2)
                .packet(getCommandId(), packet)
                .eventId(getEventId())
                .build();
    }

    @Override
    public Command encode(int writeType) {
        return encode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(String.format(
                "SetLongPressKeyMapReq(0x%04X) {", getCommandId()));
        sb.append(String.format("\n\tDV%02XSV%02X", deviceVersion, softwareVersion));
        sb.append(String.format("\n\tlchState=0x%02X, rchState=0x%02X", lchState, rchState));
        sb.append("\n}");
        return sb.toString();
    }

    public static class Builder {

        public final byte deviceVersion;

        public final int softwareVersion;

        /**
         * Both stay 0 unless action is called before build.
         */
        public byte rchState;
        public byte lchState;

        public Builder(int softwareVersion) {
            // Sets the device version to 2, which is not one of the nibble-packed cases, so it
            // takes the two-byte payload once softwareVersion is above 1.
            this((byte) 2, softwareVersion);
        }

        public Builder(byte deviceVersion, int softwareVersion) {
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
        }

        public Builder action(byte left, byte right) {
            this.lchState = left;
            this.rchState = right;
            return this;
        }

        public SetLongPressKeyMapReq build() {
            return new SetLongPressKeyMapReq(deviceVersion, softwareVersion, lchState, rchState);
        }
    }
}
