/*
 * Holds one shared string constant named Key.
 */
package com.lorvevel.libmmi158x.constant;

public class MmiLockerKey {
    public static final String Key = "AirohaMMI158x";
}
