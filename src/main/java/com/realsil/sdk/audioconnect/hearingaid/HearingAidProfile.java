/*
 * Lists the command and event ids used by the hearing-aid package; because the interface is
 * package-private, only classes in this package can see them.
 */
package com.realsil.sdk.audioconnect.hearingaid;

interface HearingAidProfile {

    //configuration
    short CMD_HA_ACCESS_PROGRAM = 0x2000;
    short CMD_HA_SPK_RESPONSE = 0x2001;
    short CMD_HA_UI_GAIN = 0x2002;
    short CMD_HA_AUDIO_VOLUME = 0x2003;

    //response event
    short EVENT_HA_PROGRAM_INFO = 0x2000;
    short EVENT_HA_SPK_RESPONSE_INFO = 0x2001;
    short EVENT_HA_UI_GAIN_INFO = 0x2002;
    short EVENT_HA_AUDIO_VOLUME_INFO = 0x2003;

    //play audio volume info
    short EVENT_AUDIO_PLAY_VOLUME_INFO = 0x214;
    //debug command
    short CMD_DSP_DEBUG_SIGNAL_IN = 0x020D;

    short CMD_SEND_RAW_PAYLOAD = 0x0209;

    /**
     * Each mute command has the same numeric value as its matching event, just as the hearing-aid
     * commands and events pair up from 0x2000 to 0x2003.
     */
    short CMD_APT_VOLUME_MUTE_SET = (short) 0x0C47;
    short EVENT_APT_VOLUME_MUTE_SET = (short) 0x0C47;

    short CMD_APT_VOLUME_MUTE_STATUS = (short) 0x0C48;
    short EVENT_APT_VOLUME_MUTE_STATUS = (short) 0x0C48;

}
