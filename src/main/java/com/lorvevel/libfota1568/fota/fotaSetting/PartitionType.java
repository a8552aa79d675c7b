/*
 * Lists two partition choices; FotaDualSettings defaults its partitionType field to Fota.
 */
package com.lorvevel.libfota1568.fota.fotaSetting;

public enum PartitionType {
    Fota,
    FileSystem
}
