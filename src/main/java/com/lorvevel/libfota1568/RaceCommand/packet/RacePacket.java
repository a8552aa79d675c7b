/*
 * Adds no behaviour. Both constructors hand their arguments straight to the libbase packet.
 */
package com.lorvevel.libfota1568.RaceCommand.packet;

/**
 * The RACE packet of the 1568 FOTA library: the same framing as libbase's RacePacket (header 0x05 |
 * app id, type, little-endian length and race id, payload), whose FOTA-mode flag it shares.
 */
public class RacePacket extends com.lorvevel.libbase.RaceCommand.packet.RacePacket {

    public RacePacket(byte raceType, int raceId) {
        super(raceType, raceId);
    }

    public RacePacket(byte raceType, int raceId, byte[] payload) {
        super(raceType, raceId, payload);
    }
}
