/*
 * Holds a format's slices in file order; getSlice matches names case-insensitively, returns the
 * first match and null when none matches.
 */
package com.lorvevel.libbase.RaceCommand.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered fields of one RACE command or response.
 */
public class SlicePackFormat {
    public List<SliceProperty> format_list = new ArrayList<>();

    public SliceProperty getSlice(String name) {
        for (SliceProperty slice : format_list) {
            if (slice.name.equalsIgnoreCase(name))
                return slice;
        }
        return null;
    }
}
