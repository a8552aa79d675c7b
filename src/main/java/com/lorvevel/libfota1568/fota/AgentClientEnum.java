/*
 * Byte constants for the two roles: AGENT is 0 and CLIENT is 1.
 */
package com.lorvevel.libfota1568.fota;

public class AgentClientEnum {
    public static final byte AGENT = 0;
    public static final byte CLIENT = 1;
}
