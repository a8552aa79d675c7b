/*
 * Application id bytes; FOTA is the id RaceCmdRelayPass passes to getRaw when it wraps an inner
 * packet.
 */
package com.lorvevel.libfota1568.RaceCommand.constant;

public class AppId {
    public static final byte MMI = 0x00;
    public static final byte FOTA = 0x10;
}
