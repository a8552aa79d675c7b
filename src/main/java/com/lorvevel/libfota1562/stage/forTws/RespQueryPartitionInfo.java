/*
 * Decodes the partition-query answer into eleven-byte entries starting at offset 8. The count byte
 * at offset 7 is bounded by the packet length, so a truncated answer yields fewer entries instead
 * of an exception.
 */
package com.lorvevel.libfota1562.stage.forTws;

/**
 * One partition in the answer of the query partition information command.
 */
public class RespQueryPartitionInfo {
    /**
     * 1 + 1 + 1 + 4 + 4 bytes per entry.
     */
    private static final int ENTRY_LENGTH = 11;

    public byte Recipient;
    public byte PartitionID;
    public byte StorageType;
    public byte[] Address = new byte[4];
    public byte[] Length = new byte[4];

    /**
     * The entries of an answer packet.
     *
     * <pre>
     *     [Field] [Offset]
     *     status/1B/6, count/1B/7, then per entry:
     *     Recipient/1B/0, PartitionID/1B/1, StorageType/1B/2, Address/4B/3, Length/4B/7
     * </pre>
     */
    public static RespQueryPartitionInfo[] extractRespPartitionInfo(byte[] packet) {
        int count = packet.length > 7 ? packet[7] & 0xFF : 0;
        // Example: a 30-byte packet with count 3 gives (30 - 8) / 11 = 2 entries. A packet of 7
        // bytes or fewer gives a zero or negative count, which is made into an empty array below.
        count = Math.min(count, (packet.length - 8) / ENTRY_LENGTH);
        RespQueryPartitionInfo[] infos = new RespQueryPartitionInfo[Math.max(count, 0)];
        for (int i = 0; i < infos.length; i++) {
            // Entry i starts at 8 + 11 * i, so the second entry starts at 19.
            int offset = 8 + i * ENTRY_LENGTH;
            RespQueryPartitionInfo info = new RespQueryPartitionInfo();
            info.Recipient = packet[offset];
            info.PartitionID = packet[offset + 1];
            info.StorageType = packet[offset + 2];
            System.arraycopy(packet, offset + 3, info.Address, 0, 4);
            System.arraycopy(packet, offset + 7, info.Length, 0, 4);
            infos[i] = info;
        }
        return infos;
    }
}
