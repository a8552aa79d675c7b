/*
 * Immutable holder of one gain table entry per mode, filled by its constructor or by Gson from
 * JSON and read through final getters; each entry is a LorvevelVividPtGainTableNode.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * Vivid passthrough gain table of the three modes; a mode the device did not report is null.
 */
public class LorvevelVividPtGainTable {

    /**
     * SerializedName pins each JSON key to the name shown, so renaming these fields leaves the
     * JSON format unchanged.
     */
    @SerializedName("mode1Node")
    private LorvevelVividPtGainTableNode mode1Node;
    @SerializedName("mode2Node")
    private LorvevelVividPtGainTableNode mode2Node;
    @SerializedName("mode3Node")
    private LorvevelVividPtGainTableNode mode3Node;

    public LorvevelVividPtGainTable(LorvevelVividPtGainTableNode mode1Node,
                                    LorvevelVividPtGainTableNode mode2Node,
                                    LorvevelVividPtGainTableNode mode3Node) {
        this.mode1Node = mode1Node;
        this.mode2Node = mode2Node;
        this.mode3Node = mode3Node;
    }

    public final LorvevelVividPtGainTableNode getMode1Node() {
        return mode1Node;
    }

    public final LorvevelVividPtGainTableNode getMode2Node() {
        return mode2Node;
    }

    public final LorvevelVividPtGainTableNode getMode3Node() {
        return mode3Node;
    }
}
