/*
 * Hashes a whole byte array in one call on a new MessageDigest instance, so calls share no state.
 */
package com.lorvevel.libutils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {

    /** The 32-byte SHA-256 digest of data. */
    public static byte[] calculate(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
