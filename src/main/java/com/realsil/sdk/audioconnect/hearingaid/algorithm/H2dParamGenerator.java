/*
 * Java declarations of native calls into the rtk-hearing-aid library, which is loaded when the
 * class is first initialized. The class also defines integer payload-type codes and a maximum
 * payload size constant.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

public class H2dParamGenerator {

    public static final int DSP_PARAM_TYPE_DEFAULT = 0;

    public static final int DSP_PARAM_TYPE_TYPE3_PAYLOAD = 3;
    public static final int DSP_PARAM_TYPE_TYPE4_PAYLOAD = 4;
    public static final int DSP_PARAM_TYPE_TYPE5_PAYLOAD = 5;
    public static final int DSP_PARAM_TYPE_TYPE6_PAYLOAD = 6;
    public static final int DSP_PARAM_TYPE_TYPE7_PAYLOAD = 7;
    public static final int DSP_PARAM_TYPE_TYPE9_PAYLOAD = 9;

    public static final int DSP_PARAM_TYPE_TYPE11_PAYLOAD = 11;
    public static final int DSP_PARAM_TYPE_TYPE12_PAYLOAD = 12;
    public static final int DSP_PARAM_TYPE_TYPE13_PAYLOAD = 13;

    public static final int HA_EFFECT_PAYLOAD_MAX_SIZE = 1024;

    static {
        // Runs once when the class is initialized. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize, so
        // none of the native methods below can be used.
        System.loadLibrary("rtk-hearing-aid");
    }

    static public native int native_generate_h2d_payload_data(byte[] dsp_param, int payload_type, byte[] ha_effect_payload_data);

    static public native int native_generate_vendor_payload_data(byte[] ha_effect_payload_data, byte[] vendor_payload_data);

    static public native byte[] native_generate_h2d_volume_request_data();

    static public native int native_generate_ha_effect_payload_data(int payload_type, byte[] noise_reduction_data, byte[] wnr_param_data, byte[] control_cfg_data, byte[] ha_effect_payload_data);

}
