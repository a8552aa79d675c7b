package com.lorvevel.libfota1562.stage.forTws;

/**
 * Fota TWS customized parameter in query partition information command.
 */
public class QueryPartitionInfo {
    /**
     * The device that receives the command.
     */
    byte Recipient;
    /**
     * The partition that need to be queried.
     */
    byte PartitionID;

    /**
     * The values are stored unchecked.
     */
    public QueryPartitionInfo(byte recipient, byte partitionId) {
        Recipient = recipient;
        PartitionID = partitionId;
    }


    /**
     * Always two bytes, recipient first. Both fields are copied as given, with no range check.
     */
    public final byte[] toRaw() {
        /*
            [Field] [Offset] [Scope]
            Recipient/1B/0
            PartitionID/1B/1
         */
        return new byte[] {Recipient, PartitionID};
    }
}
