/*
 * Carries one request through the flow code: the flow it belongs to, its message ID, an optional
 * parameter map, the listener to notify, a partner flag and two pluggable callbacks. Whoever
 * builds a FlowObj can attach a FlowExecution and a ResultUpdate. performExecution then hands this
 * object to the execution callback, and performUpdate forwards a status code and message to the
 * update callback. Both perform methods return false and do nothing when their callback was never
 * set.
 */
package com.lorvevel.sdk;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.HashMap;

public class FlowObj {

    private LorvevelMessageID MsgID;
    private LorvevelSDK.FLOW_ENUM FlowEnum;
    private HashMap<String, Object> Parameter;
    private LorvevelDeviceListener Listener;
    /**
     * No constructor sets this, so it stays false until setPartnerExisting is called.
     */
    private boolean IsPartnerExisting;
    private FlowExecution mExecution;
    private ResultUpdate mUpdate;

    /**
     * This constructor leaves Parameter null, so getParameter returns null for flows built with
     * it.
     */
    public FlowObj(LorvevelSDK.FLOW_ENUM FlowEnum,
                   LorvevelMessageID MsgID,
                   LorvevelDeviceListener Listener)
    {
        this.FlowEnum = FlowEnum;
        this.MsgID = MsgID;
        this.Listener = Listener;
    }

    public FlowObj(LorvevelSDK.FLOW_ENUM FlowEnum,
                   LorvevelMessageID MsgID,
                   HashMap<String, Object> parameter,
                   LorvevelDeviceListener Listener)
    {
        this.FlowEnum = FlowEnum;
        this.MsgID = MsgID;
        this.Listener = Listener;
        this.Parameter = parameter;
    }

    public final LorvevelMessageID getMsgID() {
        return MsgID;
    }

    public final LorvevelSDK.FLOW_ENUM getFlowEnum() {
        return FlowEnum;
    }

    public final HashMap<String, Object> getParameter() {
        return Parameter;
    }

    public final LorvevelDeviceListener getListener() {
        return Listener;
    }

    public final boolean isPartnerExisting() {
        return IsPartnerExisting;
    }

    public final void setPartnerExisting(boolean partnerExisting) {
        this.IsPartnerExisting = partnerExisting;
    }

    public interface FlowExecution {
        void execute(FlowObj flowObj);
    }

    public interface ResultUpdate {
        void update(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg);
    }

    public void setExecution(FlowExecution execution) {
        mExecution = execution;
    }

    public void setUpdate(ResultUpdate update) {
        mUpdate = update;
    }

    /**
     * The result is a boxed Boolean here, while performUpdate returns a primitive boolean.
     */
    public Boolean performExecution() {
        if (mExecution != null) {
            mExecution.execute(this);
            return true;
        } else {
            return false;
        }
    }

    public boolean performUpdate(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        if (mUpdate != null) {
            mUpdate.update(statusCode, lorvevelBaseMsg);
            return true;
        } else {
            return false;
        }
    }
}
