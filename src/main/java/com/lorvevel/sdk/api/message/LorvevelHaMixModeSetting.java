/*
 * Groups three mix mode parameter sets under the JSON keys paramA2DP, paramSCO and paramVP. The
 * accessors use other names, such as getA2dpParam for paramA2DP, so a search by JSON key will not
 * find them. Each setter replaces a whole set, and because the parameter objects have no setters,
 * this is the only way to change one set here.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaMixModeSetting {

    @SerializedName("paramA2DP")
    private LorvevelHaMixModeParameter paramA2DP;
    @SerializedName("paramSCO")
    private LorvevelHaMixModeParameter paramSCO;
    @SerializedName("paramVP")
    private LorvevelHaMixModeParameter paramVP;

    public LorvevelHaMixModeSetting(LorvevelHaMixModeParameter paramA2DP, LorvevelHaMixModeParameter paramSCO, LorvevelHaMixModeParameter paramVP) {
        this.paramA2DP = paramA2DP;
        this.paramSCO = paramSCO;
        this.paramVP = paramVP;
    }

    public final LorvevelHaMixModeParameter getA2dpParam() {
        return paramA2DP;
    }

    public final void setA2dpParam(LorvevelHaMixModeParameter param) {
        paramA2DP = param;
    }

    public final LorvevelHaMixModeParameter getScoParam() {
        return paramSCO;
    }

    public final void setScoParam(LorvevelHaMixModeParameter param) {
        paramSCO = param;
    }

    public final LorvevelHaMixModeParameter getVpParam() {
        return paramVP;
    }

    public final void setVpParam(LorvevelHaMixModeParameter param) {
        paramVP = param;
    }
}
