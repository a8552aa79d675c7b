/*
 * toRaw gives the two bytes a relay payload starts with: type, then id.
 */
package com.lorvevel.libbase.relay;

/**
 * A relay destination as the agent lists it: channel type (5 = the partner over AWS) and id.
 */
public class Dst {
    public byte Type;
    public byte Id;

    public byte[] toRaw() {
        return new byte[]{Type, Id};
    }
}
