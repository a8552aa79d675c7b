package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libutils.Converter;

/**
 * Fota TWS customized parameter in write state command.
 */
public class RecipientWriteStateInfo {
    /**
     * The device that receives the command.
     */
    public byte Recipient;
    /**
     * Fota state
     */
    public int FotaState;


    public final byte[] toRaw() {
        /*
            [Field]     [Offset] [Scope]
            Recipient   0000           1
            FotaState   0001           2
                                <total 3 bytes>
         */

        byte[] stateRaw = Converter.shortToBytes((short) FotaState);

        byte payload[] = new byte[3];
        payload[0] = Recipient;
        // (short) FotaState keeps only the low 16 bits, so 0x12345 is sent as 0x2345. The byte
        // order comes from Converter.shortToBytes.
        System.arraycopy(stateRaw, 0, payload, 1, 2);

        return payload;
    }
}
