/*
 * Empty final class with no members, state or behavior.
 */
package com.teltario.rog.roggamingcenter3;

public final class ROGApplication_ComponentTreeDeps {
}
