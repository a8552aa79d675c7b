/*
 * Three-value channel assignment; NONE means neither stereo side.
 */
package com.lorvevel.sdk.api.utils;

/** Which side of the stereo signal an earbud plays. */
public enum AudioChannel {
    NONE,
    STEREO_LEFT,
    STEREO_RIGHT
}
