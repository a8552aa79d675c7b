/*
 * Gives ErrorViewModel's KeyModule map key as a class name string; keepFieldType references the
 * type.
 */
package com.teltario.rog.librogaccore.ui.error.intent;

public final class ErrorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ErrorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.error.intent.ErrorViewModel";
}
