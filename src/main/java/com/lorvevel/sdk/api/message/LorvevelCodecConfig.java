/*
 * Holds codec sampling rate, frame size and frame duration in public fields, each starting at
 * UNDEFINED (-1) until a caller assigns it.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelCodecConfig {

	public int samplingRate = UNDEFINED;
	public int frameSize = UNDEFINED;
	public int frameDuration = UNDEFINED;

	public static int UNDEFINED = -1;

	public LorvevelCodecConfig() {
	}

	public final int getSamplingRate() {
		return samplingRate;
	}

	public final int getFrameSize() {
		return frameSize;
	}

	public final int getFrameDuration() {
		return frameDuration;
	}
}
