/*
 * Maps each sample-rate constant to a short code and to a rate in hertz. The codes are not ordered
 * by rate: R441 is 1, R48 is 2 and R16 is 3. Compare rates through getSampleRateValue rather than
 * getValue.
 */
package com.lorvevel.libpeq.constant;

import java.util.HashMap;
import java.util.Map;

public enum Rate {
    R32((short)0), R441((short)1), R48((short)2), R16((short)3),  R8((short)4),
    R882((short)5), R96((short)6), R24((short)7), R50((short)8), R192((short)9);

    private short value;

    /**
     * Must be declared before the static block so it is initialized before the block fills it.
     */
    private static Map sMap = new HashMap<>();


    Rate(short value) {
        this.value = value;
    }

    //initialize a map "short value" <=> Rate enum
    static {
        Rate[] allRate = Rate.values();
        for (Rate r : allRate) {
            sMap.put(r.value, r);
        }
    }

    //get Rate enum from short value
    public static Rate valueOf(short type) {
        // The short argument boxes to Short, matching the boxed keys, so valueOf((short) 1) gives
        // R441; a code with no constant gives null.
        return (Rate) sMap.get(type);
    }

    public short getValue() {
        return value;
    }


    //sample rate
    public int getSampleRateValue() {
        int sampleRate = 0;
        switch (this) {
            case R192:
                sampleRate = 192000;
                break;
            case R96:
                sampleRate = 96000;
                break;
            case R882:
                sampleRate = 88200;
                break;
            case R441:
                sampleRate = 44100;
                break;
            case R48:
                sampleRate = 48000;
                break;
            case R32:
                sampleRate = 32000;
                break;
            case R24:
                sampleRate = 24000;
                break;
            case R16:
                sampleRate = 16000;
                break;
            case R8:
                sampleRate = 8000;
                break;
            case R50:
                sampleRate = 50000;
                break;
            default:
                break;
        }
        return sampleRate;
    }
}
