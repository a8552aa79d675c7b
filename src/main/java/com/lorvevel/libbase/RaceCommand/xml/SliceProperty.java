/*
 * Plain holder filled straight from one slice element's attributes; each field stays null when its
 * attribute is absent.
 */
package com.lorvevel.libbase.RaceCommand.xml;

/**
 * One field of a RACE command or response format: its name, type (uint8, uint16, uint32,
 * uint8_array), fixed value (empty when the caller fills it in) and array length ("*" = the rest).
 */
public class SliceProperty {
    public String name;
    public String type;
    public String value;
    public String array_length;
}
