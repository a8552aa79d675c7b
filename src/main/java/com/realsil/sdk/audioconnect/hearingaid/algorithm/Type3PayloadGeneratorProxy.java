/*
 * Guards the native type 3 calls in Type3PayloadGenerator. It rejects a null SoundEffect or
 * out-of-range levels, and a null or empty payload, before native code is reached. Every rejection
 * logs an error and returns null, so callers see null both for bad input and for any null the
 * native call itself returns.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

import com.realsil.sdk.core.logger.ZLogger;

/**
 * generate type3 payload proxy
 *
 */
public final class Type3PayloadGeneratorProxy {
    /**
     * generate type 3 payload
     */
    public static byte[] generate_type3_payload(SoundEffect effect) {
        if (effect == null) {
            ZLogger.e("effect parameter can not be null");
            return null;
        }
        int normal_nr_level = effect.getNormalNrLevel();
        // Bounds are inclusive and match the field comments in SoundEffect: a normal level of 15
        // passes and 16 fails. Checks run in field order, so only the first bad level is logged.
        if (normal_nr_level >= 0 && normal_nr_level <= 15) {/* ok */
        } else {
            ZLogger.e("invalid normal nr level: " + normal_nr_level);
            return null;
        }

        int wind_nr_level = effect.getWindNrLevel();
        if (wind_nr_level >= 0 && wind_nr_level <= 7) {/* ok */
        } else {
            ZLogger.e("invalid wind nr level: " + wind_nr_level);
            return null;
        }

        int impulse_nr_level = effect.getImpulseNrLevel();
        if (impulse_nr_level >= 0 && impulse_nr_level <= 3) {/* ok */
        } else {
            ZLogger.e("invalid impulse nr level: " + impulse_nr_level);
            return null;
        }

        int de_howling_level = effect.getDeHowlingLevel();
        if (de_howling_level >= 0 && de_howling_level <= 3) {/* ok */
        } else {
            ZLogger.e("invalid de howling level: " + de_howling_level);
            return null;
        }

        // Reached only after all four levels pass. The on/off switches and the mode flag are
        // passed through unchecked.
        return Type3PayloadGenerator.native_generate_type3_payload(effect);
    }

    /**
     * parse type 3 payload
     */
    public static SoundEffect parse_type3_payload(byte[] payload) {
        if (payload == null) {
            ZLogger.e("type3 payload parameter can not be null");
            return null;
        }

        // Only null and zero length are rejected here. A payload of any other length goes straight
        // to the native parser.
        if (payload.length == 0) {
            ZLogger.e("type3 payload can not be empty");
            return null;
        }
        return Type3PayloadGenerator.native_parse_type3_payload(payload);
    }
}
