/*
 * Holds SettingsViewModel's fully qualified name as the lazy class key string for
 * KeyModule.provide.
 */
package com.teltario.rog.librogaccore.ui.settings.intent;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.settings.intent.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
