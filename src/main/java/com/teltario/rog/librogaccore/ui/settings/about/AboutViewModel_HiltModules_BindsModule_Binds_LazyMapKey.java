/*
 * Holds AboutViewModel's fully qualified name as the lazy class key string for BindsModule.binds.
 */
package com.teltario.rog.librogaccore.ui.settings.about;

public final class AboutViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.settings.about.AboutViewModel";

  static AboutViewModel keepFieldType;
}
