/*
 * Collects ANC and passthrough settings: an int filter code meant as a UI_ANC_FILTER ordinal,
 * several gains and modes, a save flag and raw ANC bytes. Only filter, gain, ancMode and syncMode
 * carry @SerializedName keys. queryGain chooses between ancGain and passthruGain based on the
 * filter code it is given. Java serialization is refused both ways.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelAncSettings implements Serializable {

    public LorvevelAncSettings() {
    }

    /**
     * Each constant's position is its integer code, because queryGain compares ints against
     * ordinal(). Reordering or inserting constants changes which codes count as ANC or as
     * passthrough.
     */
    public enum UI_ANC_FILTER {
        OFF,                //0
        ANC1,               //1
        ANC2,               //2
        ANC3,               //3
        PassThrough1,       //4
        PassThrough2,       //5
        PassThrough3,       //6
        ANC4,                //7
        HybridPassThrough1,  //8
        HybridPassThrough2,  //9
        HybridPassThrough3,  //10
        VividPassThrough1,  //11
        VividPassThrough2,  //12
        VividPassThrough3,  //13
    }

    /**
     * {@link UI_ANC_FILTER}
     */
    @SerializedName("filter")
    private int filter;

    /**
     * ANC/GPT gain.
     */
    @SerializedName("gain")
    private double gain;

    /**
     * ANC related mode.
     */
    @SerializedName("ancMode")
    private int ancMode = 0;
    /**
     * Sync mode.
     */
    @SerializedName("syncMode")
    private int syncMode = -1;

    /**
     * ANC gain.
     */
    private double ancGain;

    /**
     * Passthrough gain.
     */
    private double passthruGain;

    /**
     * Lorvevel DSP filter index.
     */
    private int lorvevelFilterIndex;

    /**
     * Whether the settings are saved.
     */
    private boolean saveOrNot;

    /**
     * ANC data.
     */
    private byte[] ancData;

    /**
     * Any int is stored with no check that it falls in the UI_ANC_FILTER range 0 to 13.
     */
    public final void setFilter(int filter) {
        this.filter = filter;
    }

    public final void setGain(double gain) {
        this.gain = gain;
    }

    public final void setAncMode(int ancMode) {
        this.ancMode = ancMode;
    }

    public final void setSyncMode(int syncMode) {
        this.syncMode = syncMode;
    }

    public final int getFilter() {
        return filter;
    }

    public final double getGain() {
        return gain;
    }

    public final int getAncMode() {
        return ancMode;
    }

    public final int getSyncMode() {
        return syncMode;
    }

    public final void setAncGain(double ancGain) {
        this.ancGain = ancGain;
    }

    public final double getAncGain() {
        return ancGain;
    }

    public final void setPassthruGain(double passthruGain) {
        this.passthruGain = passthruGain;
    }

    public final double getPassthruGain() {
        return passthruGain;
    }

    /**
     * Writes lorvevelFilterIndex, a field separate from filter. The two are never kept in step.
     */
    public final void setAncPassthruFilter(int lorvevelFilterIndex) {
        this.lorvevelFilterIndex = lorvevelFilterIndex;
    }

    public final int getAncPassthruFilter() {
        return this.lorvevelFilterIndex;
    }

    public final void setSaveOrNot(boolean val) {
        this.saveOrNot = val;
    }

    public final boolean getSaveOrNot() {
        return this.saveOrNot;
    }

    /**
     * Keeps the caller's array rather than a copy, so later writes to that array show through
     * getAncData.
     */
    public final void setAncData(byte[] data) {
        this.ancData = data;
    }

    public final byte[] getAncData() {
        return this.ancData;
    }

    /**
     * Codes 1, 2, 3 and 7 (ANC1 to ANC4) return ancGain. Codes 4 to 6 (PassThrough1 to
     * PassThrough3) return passthruGain. Every other code, including OFF, the Hybrid and Vivid
     * passthrough codes, and negative or out-of-range values, returns 0.0. For example,
     * queryGain(7) returns getAncGain(), while queryGain(9) returns 0.0 even when passthruGain is
     * set.
     */
    public final double queryGain(int anc_mode) {
        double gain = 0.0;
        if ((anc_mode == UI_ANC_FILTER.ANC1.ordinal()) ||
                (anc_mode == UI_ANC_FILTER.ANC2.ordinal()) ||
                (anc_mode == UI_ANC_FILTER.ANC3.ordinal()) ||
                (anc_mode == UI_ANC_FILTER.ANC4.ordinal())) {
            gain = getAncGain();
        } else if ((anc_mode == UI_ANC_FILTER.PassThrough1.ordinal()) ||
                (anc_mode == UI_ANC_FILTER.PassThrough2.ordinal()) ||
                (anc_mode == UI_ANC_FILTER.PassThrough3.ordinal())) {
            gain = getPassthruGain();
        }
        return gain;
    }


    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelAncSettings");
    }
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelAncSettings");
    }
}
