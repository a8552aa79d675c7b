/*
 * Holds a single public string constant, Key, for other code to read.
 */
package com.lorvevel.libanc.constant;

public class AncLockerKey {
    public final static String Key = "LorvevelANC";
}
