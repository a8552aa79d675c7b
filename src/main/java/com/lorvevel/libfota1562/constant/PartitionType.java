/*
 * Picks whether work targets the FOTA partition or the file system.
 */
package com.lorvevel.libfota1562.constant;

public enum PartitionType {
    Fota,
    FileSystem
}
