/*
 * Holds a single fixed string under the name Key and nothing else.
 */
package com.lorvevel.libfota155x.constant;

public class FotaLockerKey
{
    public static final String Key = "LorvevelFOTA";
}
