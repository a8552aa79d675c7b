/*
 * Has a single constant, so its only ordinal is 0.
 */
package com.lorvevel.liblogdump.offlinedump;

/**
 * Dump region types; the ordinal is the region_type byte of the region queries.
 */
public enum DumpTypeEnum {
    Mini_Dump
}
