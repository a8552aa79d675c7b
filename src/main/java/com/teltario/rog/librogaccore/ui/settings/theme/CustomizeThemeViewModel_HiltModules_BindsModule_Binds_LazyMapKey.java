/*
 * Holds CustomizeThemeViewModel's fully qualified name as the lazy class key string for
 * BindsModule.binds.
 */
package com.teltario.rog.librogaccore.ui.settings.theme;

public final class CustomizeThemeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.settings.theme.CustomizeThemeViewModel";

  static CustomizeThemeViewModel keepFieldType;
}
