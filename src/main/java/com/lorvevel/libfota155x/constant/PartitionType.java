/*
 * Enum form of the two partition kinds that PartitionId gives as bytes.
 */
package com.lorvevel.libfota155x.constant;

public enum PartitionType
{
    Fota,
    FileSystem,
}
