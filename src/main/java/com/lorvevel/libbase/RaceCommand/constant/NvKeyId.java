/*
 * Int ids for three NV keys, written as hex constants.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class NvKeyId {

    public static final int UI_DETAIL_SETTINGS = 0xEE30;

    public static final int NV_BACKUP_AUDIO_CONTENT = 0xEFA0;

    public static final int NV_RECONNECT = 0x3A00;


}
