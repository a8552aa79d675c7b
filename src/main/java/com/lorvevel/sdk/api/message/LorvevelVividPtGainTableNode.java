/*
 * Immutable entry of three int indexes for one mode of LorvevelVividPtGainTable, built by the
 * constructor or by Gson and read through final getters.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * One vivid passthrough gain table entry: overall gain index and left / right balance gain indexes.
 */
public class LorvevelVividPtGainTableNode {

    /**
     * The JSON keys come from SerializedName, not the field names, so fields can be renamed but
     * the keys must match what the JSON carries.
     */
    @SerializedName("overallGainIndex")
    private int overallGainIndex;
    @SerializedName("leftBalanceGainIndex")
    private int leftBalanceGainIndex;
    @SerializedName("rightBalanceGainIndex")
    private int rightBalanceGainIndex;

    public LorvevelVividPtGainTableNode(int overallGainIndex, int leftBalanceGainIndex, int rightBalanceGainIndex) {
        this.overallGainIndex = overallGainIndex;
        this.leftBalanceGainIndex = leftBalanceGainIndex;
        this.rightBalanceGainIndex = rightBalanceGainIndex;
    }

    public final int getOverallGainIndex() {
        return overallGainIndex;
    }

    public final int getLeftBalanceGainIndex() {
        return leftBalanceGainIndex;
    }

    public final int getRightBalanceGainIndex() {
        return rightBalanceGainIndex;
    }
}
