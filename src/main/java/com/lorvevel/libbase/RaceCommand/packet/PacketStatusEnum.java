/*
 * Enumerates four packet states, declared in order NotSend, Sent, Success, Error.
 */
package com.lorvevel.libbase.RaceCommand.packet;

public enum PacketStatusEnum {
    NotSend, Sent, Success, Error;
}
