/*
 * Lists the Bluetooth characteristics this library knows, each tied to a fixed UUID.
 * BLEHandlerThread.onDataChanged matches incoming UUIDs against the seven data entries to pick a
 * decoder. The CMD_ entries have no branch there, so changing any UUID breaks routing for that
 * data.
 */
package com.teltario.rog.librogaccore.connection.cmds

import java.util.UUID

enum class BLECharacteristic(val uuid: UUID) {
    DEVICE(UUID.fromString("D314573C-4101-4C31-8F8F-0F5996ABD82E")),
    OPERATING(UUID.fromString("AF50AED6-9FFC-4199-B09C-5D8D5689EE0F")),
    CPU(UUID.fromString("272B4A41-E811-46A7-9AC8-D8314F09F90B")),
    GPU(UUID.fromString("04B9616C-6AF3-4852-BB06-FAC9C0564FBA")),
    STORAGE(UUID.fromString("089A06F6-4698-47B5-A023-F15DE01CB6BB")),
    SYSTEM_CONFIG(UUID.fromString("B2E1FE01-7A9F-4DA0-9B4F-C7C093C4D16F")),
    APP_CONFIG(UUID.fromString("924E1C41-F461-417E-98EE-12839F17445D")),
    CMD_FREE_MEMORY(UUID.fromString("9BB45B6F-C276-4E27-85A7-E0F4EC4C3831")),
    CMD_DISCONNECT(UUID.fromString("B3AB396A-4818-429C-8E4A-6855EAE0FD60")),
    CMD_SET_PHONE_NAME(UUID.fromString("5DE27CE4-8E34-41E1-BEA7-674D98656362"))
}
