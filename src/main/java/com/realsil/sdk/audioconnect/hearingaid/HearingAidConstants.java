/*
 * Shared constants for the hearing-aid code: size limits, single-byte codes for engage state, EQ
 * presets, DSP set stages and left/right/both targets, plus nested groups of program sub-opcodes,
 * program object types, operation codes, bud sides, mute actions and results. Every field of an
 * interface is implicitly public, static and final, so each value is a compile-time constant that
 * implementing classes can use without qualifying it.
 */
package com.realsil.sdk.audioconnect.hearingaid;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface HearingAidConstants {

    int SINGLE_PROGRAM_NAME_BUFF_SIZE = 12;

    Charset PROGRAM_NAME_DEFAULT_CHARSET = StandardCharsets.UTF_8;

    /**
     * The limit counts encoded bytes in PROGRAM_NAME_DEFAULT_CHARSET, not characters; in UTF-8 a
     * non-ASCII character takes two to four bytes, so a name of ten characters can exceed it.
     */
    int PROGRAM_NAME_MAX_BYTE_SIZE = 10;

    int CUSTOM_VENDOR_DATA_SIZE = 2048;

    int SINGLE_SPP_PACKET_MIN_SIZE = 6;
    int SINGLE_SPP_PACKET_MAX_SIZE = 500;

    // for hearing aid +
    byte BUD_UNDEFINE_ENGAGE_STATE = (byte) 0xFF;
    /**
     * 0xFF cast to byte is -1, so a byte read from a device matches BUD_UNDEFINE_ENGAGE_STATE only
     * when compared as a byte, not against the int 0xFF.
     */
    byte BUD_NOT_ENGAGED = 0;
    byte AUDIO_EQ_INDEX_BASS = 0;
    byte AUDIO_EQ_INDEX_VOCAL = 1;
    byte AUDIO_EQ_INDEX_LOUDNESS = 2;
    byte AUDIO_EQ_INDEX_CLASSICAL = 3;
    byte AUDIO_EQ_INDEX_POP = 4;
    byte AUDIO_EQ_INDEX_DEFAULT = 5;

    byte AUDIO_DSP_SET_TYPE_SINGLE = 0x00;
    byte AUDIO_DSP_SET_TYPE_START = 0x01;
    byte AUDIO_DSP_SET_TYPE_CONTINUE = 0x02;
    byte AUDIO_DSP_SET_TYPE_END = 0x03;

    /**
     * These byte targets have the same values as BudType.LEFT and BudType.RIGHT, which are ints;
     * BOTH has no BudType counterpart.
     */
    byte SET_TYPE_LEFT = 0x00;
    byte SET_TYPE_RIGHT = 0x01;
    byte SET_TYPE_BOTH = 0x02;

    /**
     * GET_PROGRAM_NUM is 0x00 even though it is listed last; the other sub-opcodes run from 0x01
     * to 0x07 in order.
     */
    interface ProgramSubOpcode {
        //0x01
        byte GET_PROGRAM_ID = 0x01;
        //0x02
        byte SET_PROGRAM_ID = 0x02;
        //0x03
        byte GET_PROGRAM_OBJECT = 0x03;
        //0x04
        byte SET_PROGRAM_OBJECT = 0x04;
        //0x05
        byte GET_ALL_PROGRAM_OBJECT = 0x05;
        //0x06
        byte SET_ALL_PROGRAM_OBJECT = 0x06;
        //0x07
        byte RESET_CURRENT_PROGRAM_OBJECT = 0x07;
        //0x00
        byte GET_PROGRAM_NUM = 0x00;
    }

    /**
     * Object types fall into two ranges, 0x00 to 0x03 and 0x20 to 0x27, with nothing defined
     * between them.
     */
    interface ProgramObjectType {
        //0x00
        byte HA_PROG_OBJ_SUSTAIN = 0x00;
        //0x01
        byte HA_PROG_OBJ_SELECTABLE = 0x01;
        //0x02
        byte HA_PROG_OBJ_NAME = 0x02;
        //0x03
        byte HA_PROG_OBJ_TOOL_DATA = 0x03;

        //0x20
        byte HA_PROG_OBJ_WDRC = 0x20;
        //0x21
        byte HA_PROG_OBJ_NR = 0x21;
        //0x22
        byte HA_PROG_OBJ_GRAPHIC_EQ = 0x22;
        //0x23
        byte HA_PROG_OBJ_FBC = 0x23;
        //0x24
        byte HA_PROG_OBJ_OVP = 0x24;
        //0x25
        byte HA_PROG_OBJ_BF = 0x25;
        //0x26
        byte HA_PROG_OBJ_WNR = 0x26;
        //0x27
        byte HA_PROG_OBJ_INR = 0x27;
    }

    /**
     * Operation codes run without gaps from 0x00 to 0x29, and each value is used exactly once.
     */
    interface Operation {

        //hearing aid
        int SET_HA_FEATURE_ON_OFF = 0x00;
        int GET_HA_FEATURE_ON_OFF = 0x01;
        int SEND_CUSTOM_VENDOR_DATA = 0x02;
        int SET_GRAPHICS_EQ_PARAMETER = 0x03;
        int GET_HA_EQ_EFFECT_INDEX = 0x04;
        int SET_HA_EQ_EFFECT_INDEX = 0x05;
        int GET_PROGRAM_CONFIG_INFO = 0x06;
        int GET_CURRENT_PROGRAM_ID = 0x07;
        int SET_CURRENT_PROGRAM_ID = 0x08;
        int GET_DEVICE_SUPPORT_PROGRAM_NUM = 0x09;
        int GET_ALL_PROGRAM_NAME = 0x0A;
        int SET_PROGRAM_NAME = 0x0B;
        int SEND_DSP_DEBUG_SIGNAL_PARAMS = 0x0C;
        int SEND_TYPE3_PAYLOAD = 0x0D;
        int SET_NOISE_REDUCTION_EFFECT = 0x0E;
        int SET_OWN_VOICE_PROCESSING_PARAM = 0x0F;
        int SET_BEAM_FORMING_PARAM = 0x10;
        int SEND_RTK_DEBUG_COMMAND = 0x11;
        int SET_LISTENING_MODE = 0x12;
        int GET_LISTENING_MODE = 0x13;
        int GET_AUDIO_EQ_INDEX = 0x14;
        int SET_AUDIO_EQ_INDEX = 0x15;
        int SET_APT_VOLUME_INFO = 0x16;
        int GET_APT_VOLUME_INFO = 0x17;
        int GET_BUD_INFO = 0x18;
        int SET_ENVIRONMENT_VOLUME = 0x19;
        int SET_BALANCE_VALUE = 0x1A;
        int SET_GRAPHIC_EQ_GAIN_MODE = 0x1B;
        int SET_EQ_VOLUME_BALANCE = 0x1C;
        int SEND_CUSTOM_H2D_DATA = 0x1D;
        int RESET_PROGRAM_CONFIG_INFO = 0x1E;
        int GET_AUDIO_PLAY_VOLUME = 0x1F;
        int SET_WIND_NOISE_REDUCTION = 0x20;
        int SET_IMPULSE_NOISE_REDUCTION = 0x21;
        int GET_VOLUME_SPEAK_RESPONSE = 0x22;
        int GET_HA_UI_GAIN_INFO = 0x23;
        int GET_AUDIO_PLAY_VOLUME_INFO = 0x24;
        int SET_APT_VOLUME_MUTE_STATE = 0x25;
        int GET_APT_VOLUME_MUTE_STATE = 0x26;
        int RESET_CURRENT_PROGRAM_PARAM = 0x27;
        int SET_DE_HOWLING = 0x28;
        int SET_FEEDBACK_CANCELLATION = 0x29;
    }

    interface BudType {
        int LEFT = 0x00;
        int RIGHT = 0x01;
    }

    interface MuteAction {
        int MUTE = 0x01;
        int UNMUTE = 0x00;
        /**
         * INVALID_STATE is the int 255, so a mute byte must be masked with 0xFF before the
         * comparison, because a signed byte 0xFF reads as -1.
         */
        int INVALID_STATE = 0xFF;
    }

    interface Result {
        int FAILED = 0;
        int SUCCESS = 1;
    }
}
