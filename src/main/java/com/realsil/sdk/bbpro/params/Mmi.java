/*
 * Holds one-byte MMI action codes as compile-time constants, grouped by area such as call control,
 * pairing, playback, RWS, ANC and pass-through, and audio effects. The four nested classes hold
 * role-swap, ANC and related codes under family names. Some values collide: a nested class may
 * give a byte a meaning that differs from a top-level name or from another nested class. Several
 * top-level names also share one value, so these bytes act as codes rather than unique keys, and a
 * receiver cannot tell the names apart from the byte alone.
 */
package com.realsil.sdk.bbpro.params;

public final class Mmi {
    /**
     * 0x00 and 0xFF bracket the code space. The cast turns 0xFF into the signed byte -1, so
     * comparing it with an int read as 255 fails unless that read is masked with & 0xFF.
     */
    public final static byte AU_MMI_NULL = (byte) 0x00;
    public final static byte AU_MMI_UNDEFINED = (byte) 0xff;
    /**
     * Values up to 0x7F fit a Java byte, so the cast here changes nothing. Values from 0x80 up,
     * such as 0xA0 further down, would not compile without it.
     */
    public final static byte AU_MMI_ADD_REMOVE_SCO = (byte) 0x01;
    // call control
    public final static byte AU_MMI_FORCE_END_OUTGOING_CALL = 0x02;
    public final static byte AU_MMI_ANSWER_CALL = 0x03;
    public final static byte AU_MMI_REJECT_CALL = 0x04;
    public final static byte AU_MMI_END_ACTIVE_CALL = 0x05;
    public final static byte AU_MMI_DEV_MIC_MUTE_TOGGLE = 0x06;        /* mic mute toggle */
    public final static byte AU_MMI_DEV_MIC_MUTE = 0x07;       /* mic mute */
    public final static byte AU_MMI_DEV_MIC_UNMUTE = 0x08;       /* mic unmute */
    public final static byte AU_MMI_INITIATE_VOICE_DIAL = 0x09;
    public final static byte AU_MMI_CANCEL_VOICE_DIAL = 0x0A;
    public final static byte AU_MMI_LAST_NUMBER_REDIAL = 0x0B;
    public final static byte AU_MMI_SWITCH_TO_SECOND_CALL = 0x0C;
    public final static byte AU_MMI_TRANSFER_TO_PHONE = 0x0D;
    public final static byte AU_MMI_QUERY_CURRENT_CALL_LIST = 0x0E;
    public final static byte AU_MMI_JOIN_TWO_CALLS = 0x0F;
    public final static byte AU_MMI_RELEASE_HELD_OR_WAITING_CALL = 0x10;
    public final static byte AU_MMI_RELEASE_ACTIVE_CALL_ACCEPT_HELD_OR_WAITING_CALL = 0x11;

    public static final byte AU_MMI_CONNECT_HF_LINK = 0x12;
    public static final byte AU_MMI_DISCONNECT_HF_LINK = 0x13;
    public static final byte AU_MMI_UPDATE_INDICATOR = 0x14;

    /**
     * The order in this file does not follow value order. This 0x6A-0x6D run sits between the 0x5x
     * device codes and the 0x7x RWS codes, so search by numeric value, not by position, before
     * adding a code.
     */
    public static final byte AU_MMI_MIC_SWITCH = 0x6A;
    public static final byte AU_MMI_AUDIO_EQ_SWITCH = 0x6B;     // loop EQ param
    public static final byte AU_MMI_FORCE_ENTER_PAIR_MODE = 0x6C;
    public static final byte AU_MMI_LED2_SWITCH = 0x6D;

    public static final byte AU_MMI_DISC_LINK_AND_ENTER_PAIRING_MODE = (byte) 0x50;
    /**
     * These are the same 0x51 and 0x52 as AU_MMI_DEV_ENTER_PAIRING_MODE and
     * AU_MMI_DEV_EXIT_PAIRING_MODE near the end, so either name yields the same byte.
     */
    public static final byte MMI_DEV_ENTER_PAIRING_MODE = (byte) 0x51;
    public static final byte MMI_DEV_EXIT_PAIRING_MODE = (byte) 0x52;
    public static final byte AU_MMI_DEV_LINK_LAST_DEVICE = (byte) 0x53;     /* connect the last conncted devices */
    public static final byte AU_MMI_DEV_POWER_ON_BUTTON_PRESS = (byte) 0x54;       /* power on button press-and-hold */
    public static final byte AU_MMI_DEV_POWER_ON_BUTTON_RELEASE = (byte) 0x55;    /* power on button press-and-release */
    public static final byte AU_MMI_DEV_POWER_OFF_BUTTON_PRESS = (byte) 0x56;               /* power off button press-and-hold */
    public static final byte AU_MMI_DEV_POWER_OFF_BUTTON_RELEASE = (byte) 0x57;    /* power off button press-and-release */
    public static final byte AU_MMI_DEV_FACTORY_RESET_TO_DEFAULT = (byte) 0x58;     /* factory reset */
    public static final byte AU_MMI_DEV_DISCONNECT_ALL_LINK = (byte) 0x59;    /* disconnect all bonded devices */
    public static final byte AU_MMI_DEV_FACTORY_RESET_BY_SPP = (byte) 0x5A;   /* Reset By Spp Cmd*/
    public static final byte AU_MMI_DEV_RWS_FACTORY_BY_SPP = (byte) 0x5B;   /* Reset By Spp Cmd*/
    public static final byte AU_MMI_ENTER_DUT_FROM_SPP = (byte) 0x5C;     /*  DUT mode from Spp Cmd */
    public static final byte AU_MMI_ENTER_PAIRING_MODE_LONG_PRESS = (byte) 0x7A;

    public static final byte AU_MMI_DEV_SPK_VOL_UP = 0x30;
    /**
     * This equals AU_MMI_DEV_SPK_VOL_UP (0x30), just as AU_MMI_VOL_DOWN equals
     * AU_MMI_DEV_SPK_VOL_DOWN (0x31). A switch cannot hold two case labels with one constant
     * value, so only one name of each pair can appear as a case.
     */
    public static final byte AU_MMI_VOL_UP = (byte) 0x30;
    public static final byte AU_MMI_DEV_SPK_VOL_DOWN = 0x31;
    // audio output video play
    public static final byte AU_MMI_VOL_DOWN = 0x31;
    public static final byte AU_MMAU_MMI_AV_FWD = 0x34;
    public static final byte AU_MMI_AV_STOP = 0x33;
    public static final byte AU_MMI_AV_PLAY_PAUSE = 0x32;
    /**
     * 0xF8 and 0xF9 are stored as -8 and -7. They lie outside the 0x32-0x3C playback run, so a
     * range check over that run leaves out pause and resume.
     */
    public static final byte AU_MMI_AV_PAUSE = (byte) 0xF8;

    public static final byte AU_MMI_AV_RESUME = (byte) 0xF9;
    public static final byte AU_MMI_AV_BWD = 0x35;
    public static final byte AU_MMI_AV_FASTFORWARD = 0x36;
    public static final byte AU_MMI_AV_REWIND = 0x37;
    public static final byte AU_MMI_AV_REWIND_RELEASE = 0x3C;
    public static final byte AU_MMI_AV_EQ_MODE_UP = 0x38;
    public static final byte AU_MMI_AV_EQ_MODE_DOWN = 0x39;
    public static final byte AU_MMI_AV_FASTFORWARD_RELEASE = 0x3B;
    public static final byte AU_MMI_DISCONNECT_AV_LINK = 0x3A;
    public static final byte AU_MMI_DEV_MIC_VOL_UP = 0x15;
    public static final byte AU_MMI_DEV_MIC_VOL_DOWN = 0x16;
    public static final byte AU_MMI_DEV_SPK_MUTE = 0x3D;
    public static final byte AU_MMI_DEV_SPK_UNMUTE = 0x3E;

    /**
     * 0xA0 is shared with APP_MMI_ENTER_ADVERTISING_MODE and is stored as -96. The two names
     * cannot be told apart from the value.
     */
    public static final byte AU_MMI_OTA_OVER_BLE_START = (byte) 0xA0;
    public static final byte AU_MMI_KEY_REMAP_ROGGLE = (byte) 0xA2;
    public static final byte AU_MMI_DUT_TEST_MODE = (byte) 0xA1;
    public static final byte APP_MMI_ENTER_ADVERTISING_MODE = (byte) 0xA0;
    /* RWS MMI */
    public static final byte AU_MMI_RWS_PAIRING_MODE = 0x70;
    public static final byte AU_MMI_RWS_SAVE_CFG = 0x7B;
    public static final byte AU_MMI_RWS_LOAD_CFG = 0x7C;
    public static final byte AU_MMI_RWS_SYNC_LK_PRI = 0x7D;
    public static final byte AU_MMI_RWS_SYNC_LK_SEC = 0x7E;

    public static final byte AU_MMI_RWS_LINKBACK = 0x71;
    public static final byte AU_MMI_RWS_CANCEL_PAIRING = 0x72;
    public static final byte AU_MMI_RWS_DISCONNECT = 0x73;
    public static final byte AU_MMI_RWS_SWITCH_CHANNEL = 0x74;

    public static final byte AU_MMI_RWS_SYNC_RINGTONE = 0x79;
    public static final byte AU_MMI_RWS_BUNDLE_PAIRING = 0x75;
    public static final byte AU_MMI_RWS_RESET_TO_DEFAULT = 0x76;
    public static final byte AU_MMI_RWS_POWER_OFF = 0x77;
    public static final byte AU_MMI_RWS_TO_SPK1_EXIT_SNIFF = 0x78;

    /**
     * 0x80 is the smallest value that needs the cast, and it becomes -128, the minimum byte.
     */
    public static final byte AU_MMI_GAMING_MODE_SWITCH = (byte) 0x80;

    /**
     * This has the same value as AU_MMI_DEV_POWER_OFF_BUTTON_PRESS (0x56).
     */
    public static final byte MMI_DEV_POWER_OFF = (byte) 0x56;

    public final static byte AU_MMI_RESET_TO_UNINITIAL_STATE_BY_SPP = 0x6F;

    /* ANC & APT MMI */
    public static final byte AU_MMI_AUDIO_PASS_THROUGH_NR_SWITCH = (byte) 0x84;
    public static final byte AU_MMI_AUDIO_PASS_THROUGH_VOL_DOWN = (byte) 0x86;
    public static final byte AU_MMI_AUDIO_PASS_THROUGH_VOL_UP = (byte) 0x85;
    public static final byte AU_MMI_AUDIO_APT_VOL_UP = (byte) 0x92;
    public static final byte AU_MMI_AUDIO_APT_VOL_DOWN = (byte) 0x93;
    public static final byte AU_MMI_AUDIO_APT_VOICE_FOCUS = (byte) 0x94;
    public static final byte AU_MMI_AUDIO_ANC_APT_ALL_OFF = (byte) 0x83;
    public static final byte AU_MMI_APT_VOLUME_RWS_SYNC = (byte) 0x95;
    /**
     * The 0xD0-0xD4 run is stored as -48 to -44.
     */
    public static final byte AU_MMI_ANC_ON_OFF = (byte) 0xD0;
    public static final byte AU_MMI_LISTENING_MODE_CYCLE = (byte) 0xD1;
    public static final byte AU_MMI_ANC_CYCLE = (byte) 0xD2;
    public static final byte AU_MMI_LIGHT_SENSOR_ON_OFF = (byte) 0xD3;
    public static final byte AU_MMI_AIRPLANE_MODE = (byte) 0xD4;

    /* Hub VAD */
    public static final byte AU_MMI_AUDIO_VAD_CLOSE = (byte) 0x88;

    public static final byte AU_MMI_XIAOAI_WAKEWORD = (byte) 0xB2;
    public static final byte AU_MMI_ALEXA_WAKEWORD = (byte) 0xB0;
    public static final byte AU_MMI_MS_TEAMS_BUTTON = (byte) 0xA9;

    /* Adaptive EQ */
    public static final byte AU_MMI_AUDIO_EQ_NEXT = (byte) 0x60;
    public static final byte AU_MMI_AUDIO_EQ_PREVIOUS = (byte) 0x61;
    public static final byte AU_MMI_AUDIO_EFFECT_NEXT = (byte) 0x63;
    public static final byte AU_MMI_AUDIO_EFFECT_PREVIOUS = (byte) 0x64;
    public static final byte AU_MMI_AUDIO_PASS_THROUGH = (byte) 0x65;
    public static final byte AU_MMI_OUTPUT_INDICATION_1 = (byte) 0x67;
    public static final byte AU_MMI_OUTPUT_INDICATION_2 = (byte) 0x68;
    public static final byte AU_MMI_OUTPUT_INDICATION_3 = (byte) 0x69;
    /* HFP/HSP */
    public static final byte AU_MMI_HF_VENDOR_CMD_1 = 0x20;
    public static final byte AU_MMI_HF_VENDOR_CMD_2 = 0x21;
    public static final byte AU_MMI_TAKE_PICTURE = (byte) 0x70;
    public static final byte AU_MMI_NFC_DETECT = (byte) 0x62;
    // App/SDK Special MMI
    public static final byte AU_MMI_SWITCH_NEXT_VOICE_PROMPT_LANGUAGE = (byte) 0x66;
    /// Audio
    public static final byte AU_MMI_AUDIO_DUAL_EFFECT_SWITCH = (byte) 0x89;

    public static final byte AU_MMI_SD_PLAYBACK_SWITCH = (byte) 0xC0;       /* app play List test */
    public static final byte AU_MMI_SD_PLAYPACK_PAUSE = (byte) 0xC1;         /* app play List test */
    public static final byte AU_MMI_SD_PLAYBACK_FWD = (byte) 0xC2;
    public static final byte AU_MMI_SD_PLAYBACK_BWD = (byte) 0xC3;
    public static final byte AU_MMI_SD_PLAYBACK_FWD_PLAYLIST = (byte) 0xC4;
    public static final byte AU_MMI_SD_PLAYBACK_BWD_PLAYLIST = (byte) 0xC5;

    /* start rwss, rwsc */
    public static final byte AU_MMI_START_ROLESWAP = (byte) 0xF0;
    public static final byte AU_MMI_ENTER_SINGLE_MODE = (byte) 0xF1;

    public static final byte AU_MMI_DEV_ENTER_PAIRING_MODE = (byte) 0x51;
    public static final byte AU_MMI_DEV_EXIT_PAIRING_MODE = (byte) 0x52;

    /**
     * Here 0x81, 0x82 and 0x87 name battery check, speaker mute and find-me. BBPro2 uses the same
     * three values for ANC on, APT on and VAD open, so a byte only has a meaning together with the
     * nested class it was taken from.
     */
    public static final class BBPro {
        public final static byte AU_MMI_RWS_ENGAGED_COUNT = (byte) 0x7F;
        public final static byte AU_MMI_RBA_CSB_MASTER_PROCESS = (byte) (0x90); //role switch
        public final static byte AU_MMI_RBA_CSB_SLAVE_PROCESS = (byte) (0x91); //role switch
        public final static byte AU_MMI_RWS_ANS_SPEAKER_MUTE = (byte) (0x82); //mute speaker
        public final static byte AU_MMI_TOGGLE_FIND_ME_FEATURE = (byte) (0x87); //rws find me feature
        /**
         * 0x6E matches BBPro2 and BBLiteDCut. BBLiteCCut uses 0x5D for this name and gives 0x6E to
         * AU_MMI_APT_EQ_SWITCH.
         */
        public final static byte AU_MMI_FORCE_ROLE_SWAP = (byte) (0x6E); //force to start role-switch
        public final static byte AU_MMI_PRI_REQUEST_SPK2_BAT_LEVEL_CHECK = (byte) (0x81);
    }

    public static final class BBLiteCCut {
        /**
         * This differs from the 0x6E used by the other three nested classes. No top-level
         * AU_MMI_FORCE_ROLE_SWAP exists, so each use must name its class.
         */
        public final static byte AU_MMI_FORCE_ROLE_SWAP = (byte) 0x5D;
        public final static byte AU_MMI_RBA_CSB_MASTER_PROCESS = (byte) 0x90; //role switch
        public final static byte AU_MMI_RBA_CSB_SLAVE_PROCESS = (byte) 0x91; //role switch
        public static final byte AU_MMI_APT_EQ_SWITCH = (byte) (0x6e);
    }


    /**
     * This class repeats BBPro's 0x6E role-swap code and reuses 0x81, 0x82 and 0x87, which BBPro
     * assigns to other actions.
     */
    public static final class BBPro2 {
        public final static byte AU_MMI_FORCE_ROLE_SWAP = (byte) 0x6E; //force to start role-switch

        /* ANC & APT MMI */
        public static final byte AU_MMI_AUDIO_ANC_ON = (byte) 0x81;
        public static final byte AU_MMI_AUDIO_APT_ON = (byte) 0x82;

        /* Hub VAD */
        public final static byte AU_MMI_AUDIO_VAD_OPEN = (byte) 0x87;

    }

    /**
     * This class carries BBPro2's role-swap and ANC-on values but has no APT-on or VAD-open code.
     */
    public static final class BBLiteDCut {
        public final static byte AU_MMI_FORCE_ROLE_SWAP = (byte) 0x6E;

        /* ANC & APT MMI */
        public static final byte AU_MMI_AUDIO_ANC_ON = (byte) 0x81;
    }

}
