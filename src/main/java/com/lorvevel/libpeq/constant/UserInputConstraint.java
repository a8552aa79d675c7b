/*
 * Gives the bounds for user gain input: minimum -12, maximum 12.
 */
package com.lorvevel.libpeq.constant;

public class UserInputConstraint {

    public static final int GAIN_MAX = 12;
    public static final int GAIN_MIN = -12;
}
