/*
 * Plain mutable holder for one audio path entry's four fields.
 */
package com.lorvevel.libpeq.model;

public class AudioPathRecord {
    public int offset;
    public boolean isCustom;
    public int catID;
    public int eqCoefNvID;
}
