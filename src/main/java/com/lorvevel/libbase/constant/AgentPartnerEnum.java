/*
 * Each constant's byte is fixed by its constructor argument, so ordinal and id agree: AGENT 0,
 * PARTNER 1, BOTH 2.
 */
package com.lorvevel.libbase.constant;

/**
 * Which earbud a command or answer is for: the agent (the one the phone talks to), the partner
 * (reached through the agent's relay), or both. getId is the role byte sent in RACE payloads.
 */
public enum AgentPartnerEnum {
    AGENT((byte) 0),
    PARTNER((byte) 1),
    BOTH((byte) 2);

    private final byte mId;

    AgentPartnerEnum(byte id) {
        mId = id;
    }

    public byte getId() {
        return mId;
    }
}
