/*
 * FOTA modes, each carrying an int value and a display name. The values 0 to 2 follow declaration
 * order but are stored separately from the ordinal.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public enum FotaModeId {
    Background(0, "Background"),
    Active(1, "Active"),
    Adaptive(2, "Adaptive");

    private int mValue;
    private String mName;

    FotaModeId(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }
}
