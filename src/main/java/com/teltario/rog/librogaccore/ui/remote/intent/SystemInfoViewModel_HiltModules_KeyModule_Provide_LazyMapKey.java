/*
 * Pairs the string name of SystemInfoViewModel with a static field typed as that class.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

public final class SystemInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.remote.intent.SystemInfoViewModel";
  static SystemInfoViewModel keepFieldType;
}
