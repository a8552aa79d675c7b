/*
 * Holds one public string constant, Key, shared across the library.
 */
package com.lorvevel.libmmi1562.constant;

public class MmiLockerKey {
    public static final String Key = "LorvevelMMI";
}
