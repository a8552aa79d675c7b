package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one raw int status per side; the meaning of the values is left to the caller.
 */
public class LorvevelHaStatus {
    /**
     *  The left status value
     */
    @SerializedName("leftStatus")
    private int leftStatus;

    /**
     *  The right status value
     */
    @SerializedName("rightStatus")
    private int rightStatus;

    /**
     * Constructor
     * @param leftStatus The left status value
     * @param rightStatus The right status value
     */
    public LorvevelHaStatus(int leftStatus, int rightStatus) {
        // Values are stored unchecked and cannot be changed after construction.
        this.leftStatus = leftStatus;
        this.rightStatus = rightStatus;
    }

    /**
     * Get left status value
     * @return left status value
     */
    public final int getLeftStatus() {
        return this.leftStatus;
    }

    /**
     * Get right status value
     * @return right status value
     */
    public final int getRightStatus() {
        return this.rightStatus;
    }
}
