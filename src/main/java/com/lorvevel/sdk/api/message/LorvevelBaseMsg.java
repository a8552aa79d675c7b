/*
 * A plain carrier whose @SerializedName keys fix the Gson field names, so renaming a Java field
 * leaves the JSON unchanged. msgContent is an untyped Object, so a reader has to cast it.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.google.gson.annotations.SerializedName;

/**
 * A result or notification from the SDK: which message it is and what it carries.
 */
public class LorvevelBaseMsg {

    @SerializedName("messageId")
    protected LorvevelMessageID messageId = LorvevelMessageID.UNKNOWN;

    @SerializedName("msgContent")
    protected Object msgContent;

    /** True when the device sent this unasked (a notification), not as the answer to a request. */
    @SerializedName("isPush")
    protected boolean isPush;

    public final LorvevelMessageID getMsgID() {
        return messageId;
    }

    public final void setMessageId(LorvevelMessageID messageId) {
        this.messageId = messageId;
    }

    public final Object getMsgContent() {
        return msgContent;
    }

    public final void setMsgContent(Object msgContent) {
        this.msgContent = msgContent;
    }

    public final boolean isPush() {
        return isPush;
    }

    public final void setPush(boolean isPush) {
        this.isPush = isPush;
    }
}
