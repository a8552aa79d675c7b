/*
 * Holds a specific mode setting as an int index, a mode table object and an int status, under the
 * keys index, table and status. All three are fixed at construction. The table is kept by
 * reference and is not checked for null.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaSpecificModeSetting {

    @SerializedName("index")
    private int index;
    @SerializedName("table")
    private LorvevelHaSpecificModeTable table;
    @SerializedName("status")
    private int status;

    public LorvevelHaSpecificModeSetting(int index, LorvevelHaSpecificModeTable table, int status) {
        this.index = index;
        this.table = table;
        this.status = status;
    }

    public final int getIndex() {
        return index;
    }

    public final LorvevelHaSpecificModeTable getTable() {
        return table;
    }

    public final int getStatus() {
        return status;
    }
}
