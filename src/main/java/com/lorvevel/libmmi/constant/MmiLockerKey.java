/*
 * Holds one public string constant, Key, and has no other members.
 */
package com.lorvevel.libmmi.constant;

public class MmiLockerKey {
    /**
     * MMI.
     */
    public final static String Key = "LorvevelMMI";
}
