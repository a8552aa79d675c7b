/*
 * Holds one mode entry: a fixed label and enabled flag given at construction, plus the button and
 * mask views that the fragment attaches when it builds the row. The static ids are the mode codes
 * sent to the device, and gCurrentMode is one shared string the fragment writes with the current
 * mode label.
 */
package com.teltario.rog.roggamingcenter3library;

import android.widget.ImageView;
import android.widget.RadioButton;

public class TurboGearItem {
    public static int ID_WINDOWS = 0;
    public static int ID_SILENT = 1;
    public static int ID_BALANCED = 2;
    public static int ID_TURBO = 3;
    public static int ID_MANUAL = 4;
    public static int ID_UNKNOWN = 9;
    /**
     * Empty until updateTurboGear first sets it.
     */
    public static String gCurrentMode = "";

    private final String label;
    private final boolean enabled;
    private RadioButton button = null;
    private ImageView mask = null;

    public String getLabel() {
        return label;
    }

    public boolean enabled() {
        return enabled;
    }

    public TurboGearItem(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    public void setButton(RadioButton button) {
        this.button = button;
    }

    public RadioButton getButton() {
        return button;
    }

    public void setMask(ImageView mask) {
        this.mask = mask;
    }

    public ImageView getMask() {
        return mask;
    }
}
