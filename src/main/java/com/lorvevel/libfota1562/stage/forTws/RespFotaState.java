/*
 * Parses the query-state answer into fixed three-byte entries. The count byte is trusted only as
 * far as the packet is long.
 */
package com.lorvevel.libfota1562.stage.forTws;

/**
 * One recipient's state in the answer of the query state command.
 */
public class RespFotaState {
    /**
     * Bytes per entry: one recipient byte and two state bytes.
     */
    private static final int ENTRY_LENGTH = 3;

    public byte Recipient;
    /** Two bytes, little-endian. */
    public byte[] FotaState = new byte[2];

    /**
     * The entries of an answer packet: status/1B/6, count/1B/7, then per entry Recipient/1B and
     * FotaState/2B.
     */
    public static RespFotaState[] extractRespFotaStates(byte[] packet) {
        int count = packet.length > 7 ? packet[7] & 0xFF : 0;
        // Caps the count at the number of whole entries present. Example: a 14-byte packet with
        // count 3 yields 2 entries. A 5-byte packet gives (5 - 8) / 3 = -1, which the max below
        // turns into an empty array.
        count = Math.min(count, (packet.length - 8) / ENTRY_LENGTH);
        RespFotaState[] states = new RespFotaState[Math.max(count, 0)];
        for (int i = 0; i < states.length; i++) {
            int offset = 8 + i * ENTRY_LENGTH;
            RespFotaState state = new RespFotaState();
            state.Recipient = packet[offset];
            System.arraycopy(packet, offset + 1, state.FotaState, 0, 2);
            states[i] = state;
        }
        return states;
    }
}
