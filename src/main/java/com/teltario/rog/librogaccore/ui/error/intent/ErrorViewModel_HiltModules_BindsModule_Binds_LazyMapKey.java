/*
 * Gives ErrorViewModel's BindsModule map key as a class name string; keepFieldType references the
 * type.
 */
package com.teltario.rog.librogaccore.ui.error.intent;

public final class ErrorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ErrorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.error.intent.ErrorViewModel";
}
