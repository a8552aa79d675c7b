/*
 * Holds a single public string constant named Key.
 */
package com.lorvevel.libpeq.constant;

public class PeqLockerKey {
    public static final String Key = "LorvevelPEQ";
}
