/*
 * Keeps UserCenterViewModel's full class name as the marker map's key string, plus a field
 * referencing that type.
 */
package com.teltario.rog.librogaccore.ui.intent;

public final class UserCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.intent.UserCenterViewModel";

  @SuppressWarnings("unused")
  static UserCenterViewModel keepFieldType;
}
