/*
 * Declared from High to Low, so ordinal 0 is the highest priority.
 */
package com.lorvevel.liblinker.constant;

/** Order in which TxScheduler hands out the waiting stages' packets. */
public enum TxSchedulePriority {
    High, Middle, Low
}
