package com.realsil.sdk.audioconnect.durian;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;

import java.util.Locale;

/**
 * Cached device state filled in by DurianModelClient from events; the fields are public and are
 * not synchronized.
 */
public final class DurianDeviceInfo {

    /**
     * Passed as the status argument of DurianModelCallback.onDeviceInfoChanged to tell which field
     * changed.
     */
    public static final int INDICATOR_DURIAN_VERSION = 0x01;            //Feature: APV product version
    public static final int INDICATOR_LISTENING_MODE = 0x02;            //Feature: ANC related data
    public static final int INDICATOR_MULTI_LINK_STATE = 0x03;          //Feature: Multi-link, use DurianDeviceInfo.isMultiLindEnabled() to get state
    public static final int INDICATOR_BUD_LOCATION = 0x04;              //Feature: Multi-link, use DurianDeviceInfo.getRchEarStatus()/getLchEarStatus() to get location state
    public static final int INDICATOR_MULTI_LINK_IOS_CONNECTION_STATE = 0x05;   //Feature: Multi-link, use DurianDeviceInfo.isIosConnected() to get state
    public static final int INDICATOR_DOUBLE_MMI = 0x06; //Feature: Double click control settings
    public static final int INDICATOR_LONG_PRESS_MMI = 0x07; //Feature: Long-press control settings
    public static final int INDICATOR_LEGACY_NAME = 0x08; //Legacy Name
    public static final int INDICATOR_ANC_CYCLE_MODE = 0x09; //Feature: ANC/APT cycle
    public static final int INDICATOR_EAR_DETECTION_STATE = 0x0A; //Feature: Ear detection

    /**
     * Stays 0 until the AVP_RWS_VER reply arrives, so every spec-gated check returns false before
     * then.
     */
    public int specVersion = 0;

    public byte durianVersion;            //Feature: APV product version
    public byte listeningMode;            //Feature: ANC related data
    public boolean multiLinkEnabled;        //Feature: Multi-link
    public boolean iosConnected;            //Feature: Multi-link
    /**
     * Both buds report UNKNOWN until a location event or status reply arrives.
     */
    public byte rchEarStatus = DurianConstants.BtAvpBudLocation.UNKNOWN; //Feature: Multi-link
    public byte lchEarStatus = DurianConstants.BtAvpBudLocation.UNKNOWN; //Feature: Multi-link
    public byte lchDoubleClickMmi;        //Feature: Double click
    public byte rchDoubleClickMmi;        //Feature: Double click
    public byte lchLongPressMmi;    //Feature: Long press
    public byte rchLongPressMmi;    //Feature: Long press
    public String legacyName = "";
    public byte ancCycleMode;

    /**
     * The ANC/APT cycle mode.<br>
     * Value {@link DurianConstants.AncCycleMode}<br>
     *
     * @return DurianDeviceInfo.AncCycleMode
     */
    public byte getAncCycleMode() {
        return ancCycleMode;
    }

    /**
     * The version of Durian.<br>
     * Value {@link DurianConstants.DurianVersion}<br>
     *
     * @return DurianDeviceInfo.DurianVersion
     */
    public byte getDurianVersion() {
        return durianVersion;
    }

    /**
     * The left bud double click behavior.<br>
     * Value {@link DurianConstants.DoubleClick}<br>
     *
     * @return DurianDeviceInfo.DoubleClick
     */
    public byte getLchDoubleClickMmi() {
        return lchDoubleClickMmi;
    }

    /**
     * The status of left earbud.<br>
     * Value {@link DurianConstants.BtAvpBudLocation}<br>
     *
     * @return DurianDeviceInfo.BtAvpBudLocation
     */
    public byte getLchEarStatus() {
        return lchEarStatus;
    }

    /**
     * The left bud long press behavior.<br>
     * Value {@link DurianConstants.LongPress}<br>
     *
     * @return DurianDeviceInfo.LongPress
     */
    public byte getLchLongPressMmi() {
        return lchLongPressMmi;
    }

    /**
     * The legacy name.
     *
     * @return DurianDeviceInfo.legacyName
     */
    public String getLegacyName() {
        return legacyName;
    }

    /**
     * The ANC/APT mode.
     *
     * @return DurianDeviceInfo.listeningMode
     */
    public byte getListeningMode() {
        return listeningMode;
    }

    /**
     * The right bud double click behavior.<br>
     * Value {@link DurianConstants.DoubleClick}<br>
     *
     * @return DurianDeviceInfo.DoubleClick
     */
    public byte getRchDoubleClickMmi() {
        return rchDoubleClickMmi;
    }

    /**
     * The status of right earbud.<br>
     * Value {@link DurianConstants.BtAvpBudLocation}<br>
     *
     * @return DurianDeviceInfo.BtAvpBudLocation
     */
    public byte getRchEarStatus() {
        return rchEarStatus;
    }

    /**
     * The right bud long press behavior.<br>
     * Value {@link DurianConstants.LongPress}<br>
     *
     * @return DurianDeviceInfo.LongPress
     */
    public byte getRchLongPressMmi() {
        return rchLongPressMmi;
    }

    /**
     * The version of AV Profile and RWS Profile.
     *
     * @return DurianDeviceInfo.specVersion
     */
    public int getSpecVersion() {
        return specVersion;
    }

    /**
     * Result depends on specVersion and durianVersion, so it is only meaningful after
     * setDurianVersion.
     */
    public byte[] getSupportedLongPressActions() {
        if (specVersion <= 1) {
            return new byte[]{DurianConstants.LongPress.SIRI, DurianConstants.LongPress.NOISE_CONTROL};
        } else {
            if (durianVersion == DurianConstants.DurianVersion.TWO) {
                // For TWO the list holds DoubleClick values (1 to 4), the raw numbering that
                // wrapperMmi maps for this model.
                return new byte[]{DurianConstants.DoubleClick.SIRI, DurianConstants.DoubleClick.PLAY_PAUSE, DurianConstants.DoubleClick.FORWARD, DurianConstants.DoubleClick.BACKWARD};
            } else if (durianVersion == DurianConstants.DurianVersion.PRO) {
                return new byte[]{DurianConstants.LongPress.SIRI, DurianConstants.LongPress.NOISE_CONTROL};
            } else if (durianVersion == DurianConstants.DurianVersion.BEATS_FIT ||
                        durianVersion == DurianConstants.DurianVersion.PRO2) {
                return new byte[]{DurianConstants.LongPress.SIRI, DurianConstants.LongPress.NOISE_CONTROL, DurianConstants.LongPress.VOICE_RECOGNITION, DurianConstants.LongPress.ANC};
            } else {
                return new byte[]{DurianConstants.LongPress.SIRI, DurianConstants.LongPress.NOISE_CONTROL};
            }
        }
    }

    /**
     * Judge whether the Device ID is supported.
     * @return boolean
     */
    public boolean isDeviceIdSupported() {
        //TWO, PRO, FOUR, BEATS, BEATS_FIT, PRO2
        return this.durianVersion == DurianConstants.DurianVersion.TWO ||
                this.durianVersion == DurianConstants.DurianVersion.PRO ||
                this.durianVersion == DurianConstants.DurianVersion.FOUR ||
                this.durianVersion == DurianConstants.DurianVersion.BEATS ||
                this.durianVersion == DurianConstants.DurianVersion.BEATS_FIT ||
                this.durianVersion == DurianConstants.DurianVersion.PRO2;
    }

    /**
     * Judge whether the Double Click is supported.
     */
    public boolean isDoubleClickSupported() {
        return this.durianVersion == DurianConstants.DurianVersion.TWO;
    }

    /**
     * Judge whether the EarDetectionReq is supported.<br>
     *
     * @return boolean
     */
    public boolean isEarDetectionReqSupported() {
        // Any reported spec version above 0 enables the request.
        return getSpecVersion() > 0;
    }

    /**
     * @return earbuds current connected with IOS mobile phone or not.
     */
    public boolean isIosConnected() {
        return iosConnected;
    }

    /**
     * Judge whether the ListeningModeReq is supported.
     */
    public boolean isListeningModeReqSupported() {
        // Needs both a reported spec version and a model with noise control.
        if (getSpecVersion() <= 0) {
            return false;
        }
        return isNoiseControlSupported();
    }

    /**
     * Judge whether the Long Press is supported.
     */
    public boolean isLongPressSupported() {
        return this.durianVersion == DurianConstants.DurianVersion.PRO
                || this.durianVersion == DurianConstants.DurianVersion.BEATS
                || this.durianVersion == DurianConstants.DurianVersion.BEATS_FIT
                || this.durianVersion == DurianConstants.DurianVersion.PRO2;
    }

    /**
     * @return earbuds could establish multi-link connections or not.
     */
    public boolean isMultiLindEnabled() {
        return multiLinkEnabled;
    }

    /**
     * Judge whether multi-link data sync is supported.
     */
    public boolean isMultiLinkDataSyncSupported() {
        return getSpecVersion() > 0;
    }

    /**
     * NoiseControl is a part of ListeningMode, check whether support NC/ANC/APT function.<br>
     *
     * @return boolean
     */
    public boolean isNoiseControlSupported() {
        return this.durianVersion == DurianConstants.DurianVersion.PRO
                || this.durianVersion == DurianConstants.DurianVersion.BEATS
                || this.durianVersion == DurianConstants.DurianVersion.BEATS_FIT
                || this.durianVersion == DurianConstants.DurianVersion.PRO2;
    }

    public void setAncCycleMode(byte ancCycleMode) {
        this.ancCycleMode = ancCycleMode;
    }

    public void setBudLocation(byte rchEarStatus, byte lchEarStatus) {
        this.rchEarStatus = rchEarStatus;
        this.lchEarStatus = lchEarStatus;
    }

    public void setDoubleClickMmi(byte rchDoubleClickMmi, byte lchDoubleClickMmi) {
        this.rchDoubleClickMmi = rchDoubleClickMmi;
        this.lchDoubleClickMmi = lchDoubleClickMmi;
    }

    /**
     * Set together because setLongPressMmi(byte[]) picks its decoding from both; a version reply
     * must arrive before long-press data decodes as expected.
     */
    public void setDurianVersion(byte durianVersion, int specVersion) {
        this.durianVersion = durianVersion;
        this.specVersion = specVersion;
    }

    public void setIosConnected(boolean iosConnected) {
        this.iosConnected = iosConnected;
    }

    public void setLegacyName(String legacyName) {
        this.legacyName = legacyName;
    }

    public void setListeningMode(byte listeningMode) {
        this.listeningMode = listeningMode;
    }

    public void setLongPressMmi(byte rchLongPressMmi, byte lchLongPressMmi) {
        this.rchLongPressMmi = rchLongPressMmi;
        this.lchLongPressMmi = lchLongPressMmi;
    }

    /**
     * Only exactly 0x01 counts as enabled; any other byte disables.
     */
    public void setMultiLinkState(byte multiLinkState) {
        multiLinkEnabled = multiLinkState == (byte) 0x01;
    }

    /**
     * Decodes a raw long-press payload whose layout depends on specVersion. Null or empty input,
     * and spec versions above 2, leave both fields unchanged.
     */
    public void setLongPressMmi(byte[] params) {
        if (params != null && params.length > 0) {
            // Bit 0 is the right bud and bit 1 the left, e.g. 0x02 gives right 0, left 1.
            if (specVersion == 0) {
                rchLongPressMmi = (byte) (params[0] & (byte) 0x01);
                lchLongPressMmi = (byte) ((params[0] & (byte) 0x02) >> 1);
            } else if (specVersion == 1) {
                // Low nibble is the right bud and high nibble the left, e.g. 0x21 gives right 1,
                // left 2. The int mask keeps the shift free of sign bits.
                rchLongPressMmi = (byte) (params[0] & 0x0F);
                lchLongPressMmi = (byte) ((params[0] & 0xF0) >> 4);
            } else if (specVersion == 2) {
                if (durianVersion == DurianConstants.DurianVersion.TWO) {
                    // TWO sends one byte per bud, left first; a single byte is logged and ignored.
                    if (params.length >= 2) {
                        lchLongPressMmi = params[0];
                        rchLongPressMmi = params[1];
                    } else {
                        ZLogger.w("invalid data:" + DataConverter.bytes2Hex(params));
                    }
                } else if (durianVersion == DurianConstants.DurianVersion.PRO
                        || durianVersion == DurianConstants.DurianVersion.BEATS_FIT
                        || durianVersion == DurianConstants.DurianVersion.PRO2) {
                    // Same nibble layout as spec version 1.
                    rchLongPressMmi = (byte) (params[0] & 0x0F);
                    lchLongPressMmi = (byte) ((params[0] & 0xF0) >> 4);
                } else {
                    // Other models fall back to the spec 0 bit layout.
                    rchLongPressMmi = (byte) (params[0] & (byte) 0x01);
                    lchLongPressMmi = (byte) ((params[0] & (byte) 0x02) >> 1);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Bytes print as two unsigned hex digits, e.g. durianVersion 8 and specVersion 2 give
        // "DV08SV0002".
        return "DurianDeviceInfo{" + String.format(Locale.US,
                "\n\tDV%02XSV%04X, listeningMode=0x%02X, multiLindEnabled=%b, iosConnected=%b, rchEarStatus=%02X, lchEarStatus=%02X",
                durianVersion, specVersion, listeningMode, multiLinkEnabled, iosConnected, rchEarStatus, lchEarStatus) +
                String.format(Locale.US, "\n\tlchDoubleClickMmi=%02X, rchDoubleClickMmi=%02X, lchLongPressMmi=%02X, rchLongPressMmi=%02X",
                        lchDoubleClickMmi, rchDoubleClickMmi, lchLongPressMmi, rchLongPressMmi) +
                String.format(Locale.US, "\n\tisNoiseControlSupported=%b, isListeningModeReqSupported=%b",
                        isNoiseControlSupported(), isListeningModeReqSupported()
                ) +
                "\n}";
    }
}
