/*
 * Names status index bytes as constants, in two value groups. The first group uses small decimal
 * indices 0 through 20. The second is a block from 0xA0 to 0xAB, whose members are stored as
 * negative bytes. The class has no state or methods. Two names share index 3.
 */
package com.realsil.sdk.bbpro.params;

public final class StatusIndex {
    public static final byte STATUS_INDEX_RWS_STATE = 0;
    public static final byte STATUS_INDEX_BATTERY_STATUS = 2;
    public static final byte STATUS_INDEX_APP_STATE = 4;
    public static final byte STATUS_INDEX_RWS_CHANNEL = 1;
    public static final byte STATUS_INDEX_RWS_DEFAULT_ROLE = 5;
    public static final byte STATUS_INDEX_APT_STATUS = 3;
    public static final byte STATUS_INDEX_RWS_BUD_SIDE = 13;
    public static final byte STATUS_INDEX_RWS_DEFAULT_CHANNEL = 12;

    /**
     * This is 3, the same as STATUS_INDEX_APT_STATUS, so both names select one index.
     */
    public static final byte STATUS_INDEX_AUDIO_PASS_THROUGH_STATUS = 3;
    public static final byte STATUS_INDEX_SCO_STATUS = 18;
    public static final byte STATUS_INDEX_LOCK_BUTTON = 8;
    public static final byte STATUS_INDEX_FIND_ME = 9;

    /**
     * 0xAB and the other 0xA0-block values are stored negative, 0xAB as -85. Mask with & 0xFF
     * before comparing them with an unsigned int.
     */
    public final static byte ANC_MODE = (byte) 0xAB;
    public final static byte STATUS_INDEX_ANC_STATUS = 10;
    public final static byte STATUS_INDEX_LLAPT_STATUS = 11;
    public final static byte STATUS_INDEX_APT_VOLUME_SYNC = 14;
    public final static byte STATUS_INDEX_APT_NR_STATUS = 6;
    public final static byte STATUS_INDEX_APT_GAIN = 7;
    public final static byte STATUS_INDEX_MERIDIAN_SOUND_EFFECT_MODE = (byte) 0xA2;

    public static final byte STATUS_INDEX_AUDIO_REJECT_CONN_REQ = 16;
    public static final byte STATUS_INDEX_FACTORY_RESET_DONE = 15;
    public static final byte STATUS_INDEX_VOLUME = (byte) 0xA1;
    public static final byte STATUS_INDEX_LIGHT_SENSOR = (byte) 0xA3;

    public static final byte AVP_MULTI_LINK_STATE = (byte) 0xA5;
    public static final byte AVP_PROFILE_CONNECT = (byte) 0xA6;
    public static final byte AVP_CONTROL_SET = (byte) 0xA7;
    public static final byte AVP_CLICK_SET = (byte) 0xA8;
    public static final byte AVP_ANC_APT_CYCLE = (byte) 0xA9;
    public static final byte AVP_RWS_VER = (byte) 0xA4;

    public static final byte AVP_BUD_LOCAL = (byte) 0xAA;    /*
     * [Bit 0] = 1*AVP Support VoiceUp Control; [Bit 1] = 1* AVP Support NoiseControl APT openOff Control;
     * [Bit 2] = 1* AVP Support NoiseControl APT Control; [Bit 3] = 1* AVP Support NoiseControl ANC Control;
     */

    public static final byte STATUS_INDEX_SPATIAL_AUDIO_MODE = 0x14;

    public static final byte STATUS_INDEX_MIC_MUTE_STATUS = 19;
    public static final byte STATUS_INDEX_RADIO_MODE = 17;
    /**
     * 0xA0 is the low end of the 0xA0 block and becomes -96 as a byte.
     */
    public static final byte STATUS_INDEX_BUD_ROLE = (byte) 0xA0;
}
