/*
 * Pairs the string name of AppConfigViewModel with a static field typed as that class.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

public final class AppConfigViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.remote.intent.AppConfigViewModel";
  static AppConfigViewModel keepFieldType;
}
