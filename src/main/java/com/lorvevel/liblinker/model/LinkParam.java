/*
 * Holds the base link settings shared by link types: the address, an optional related address, the
 * link type and an MTU with a floor of 23.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;

public class LinkParam {
    String LinkAddress;
    /**
     * Stays null until setRelatedAddress is called.
     */
    String RelatedAddress = null;
    LinkTypeEnum LinkType;
    int Mtu;

    public LinkParam(String linkAddress, LinkTypeEnum type, int mtu) {
        LinkAddress = linkAddress;
        LinkType = type;
        // 23 is the smallest ATT MTU in Bluetooth LE. For example, 20 becomes 23 while 512 stays
        // 512.
        if (mtu < 23) {
            Mtu = 23;
        } else {
            Mtu = mtu;
        }
    }

    public final void updateLinkAddress (String newAddrerss) {
        LinkAddress = newAddrerss;
    }

    public final String getLinkAddress() {
        return LinkAddress;
    }

    public final LinkTypeEnum getLinkType() {
        return LinkType;
    }

    public final int getMtu() {
        return Mtu;
    }
    public final String getRelatedAddress() { return RelatedAddress; }

    public final void setRelatedAddress(String relatedAddress) {
        this.RelatedAddress = relatedAddress;
    }
}
