/*
 * Declares an empty public class with no members or behaviour.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

public class EssCommandExternalSyntheticBackport1 {
}
