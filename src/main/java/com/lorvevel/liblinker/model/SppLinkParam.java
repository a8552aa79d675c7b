/*
 * Holds the settings for an SPP link. Both constructors fix the type to SPP and the MTU to 1100,
 * and store either the UuidTable default SPP UUID or the given one.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.constant.UuidTable;

import java.util.UUID;

public class SppLinkParam extends LinkParam {
    UUID SppUUID;

    public SppLinkParam(String linkAddress) {
        super(linkAddress, LinkTypeEnum.SPP, 1100);
        SppUUID = UuidTable.LORVEVEL_SPP_UUID;
    }

    public SppLinkParam(String linkAddress, UUID sppUUID) {
        super(linkAddress, LinkTypeEnum.SPP, 1100);
        SppUUID = sppUUID;
    }

    public final UUID getSppUUID() {
        return SppUUID;
    }
}
