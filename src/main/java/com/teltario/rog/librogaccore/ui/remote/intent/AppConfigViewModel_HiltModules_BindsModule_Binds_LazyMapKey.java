/*
 * Pairs the fully qualified name of AppConfigViewModel as a string with a static field typed as
 * that class.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

public final class AppConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.remote.intent.AppConfigViewModel";
  static AppConfigViewModel keepFieldType;
}
