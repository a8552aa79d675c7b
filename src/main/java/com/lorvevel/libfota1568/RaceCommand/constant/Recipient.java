/*
 * Recipient byte constants: SP, and Agent, Client and Twin under the two-ear group.
 */
package com.lorvevel.libfota1568.RaceCommand.constant;

public class Recipient {
    //SP
    public static final byte SP = (byte)0x80;

    //two ear
    public static final byte Agent = 0x01;
    public static final byte Client = 0x02;
    public static final byte Twin = 0x03;
}
