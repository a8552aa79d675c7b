/*
 * Holds a nonvolatile key and value as hex strings and parses them again on each getter call.
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.libutils.Converter;

public class NvrDescriptor
{
	private int mIntNvKey;
	private String mNvKey;					/**< hex string identifier */

	private byte[] mBytesNvValue;		/**< converted bytes value */
	private String mNvValue;				/**< hex string value */

	public NvrDescriptor(String strNvKey, String strNvValue) {

		this.mNvKey = strNvKey;
		this.mNvValue = strNvValue;
	}

	public final int getNvKey() {
		// Parses the key as base 16, e.g. "1A" gives 26; text that is not hex throws
		// NumberFormatException.
		return Integer.valueOf(mNvKey, 16);
	}

	public final byte[] getNvValue() {
		return Converter.hexStrToBytes(mNvValue);
	}
}
