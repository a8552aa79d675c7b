/*
 * Lists voice assistants with an index and a display label; the first four use indexes 0 to 3,
 * while SIRI_AI carries -1.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelAiIndex {
    AMAZON_AI (0, "Amazon AI"),
    GOOGLE_AI (1, "Google AI"),
    XIAOWEI_AI(2, "Tecent Xiaowei AI"),
    XIAOAI_AI(3, "Xiaomi Xiaoai AI"),
    SIRI_AI (-1, "Apple AI");

    private int mValue;
    private String mDescription;

    LorvevelAiIndex(int value, String description) {
        this.mValue = value;
        this.mDescription = description;
    }

    public int getValue() {
        return mValue;
    }

    public String getDescription() {
        return mDescription;
    }
}
