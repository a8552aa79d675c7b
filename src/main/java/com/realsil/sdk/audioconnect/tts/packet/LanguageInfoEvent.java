/*
 * Decodes a language-info event. Once the base packet parse succeeds, the first parameter byte is
 * taken as the current language and the second as the supported language.
 */
package com.realsil.sdk.audioconnect.tts.packet;

import com.realsil.sdk.bbpro.core.transportlayer.EventPacket;

public final class LanguageInfoEvent extends EventPacket {
    public byte currentLanguage;
    public byte supportedLanguage;

    public byte getCurrentLanguage() {
        return currentLanguage;
    }

    public byte getSupportedLanguage() {
        return supportedLanguage;
    }

    @Override
    public boolean parse(byte[] data) {
        if(super.parse(data)) {
            // Each byte is read only if the parameters are long enough, so a short payload leaves
            // that field at its prior value, which is 0 for a fresh instance.
            if (paramsLen > 0) {
                currentLanguage = mEventParams[0];
            }
            if (paramsLen > 1) {
                supportedLanguage = mEventParams[1];
            }
            return true;
        }else {
            return false;
        }
    }

    @Override
    public String toString() {
        String s = "";
        s += "currentLanuage=" + currentLanguage;
        s += ",supportedLanguage=" + supportedLanguage;
        return s;
    }

    /**
     * Returns null instead of a half-filled object when the base parse rejects the data.
     */
    public static LanguageInfoEvent fromBytes(byte[] data) {
        LanguageInfoEvent ret = new LanguageInfoEvent();
        if (ret.parse(data)) {
            return ret;
        }else {
            return null;
        }
    }
}
