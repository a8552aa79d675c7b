/*
 * Keeps ControllerViewModel's full class name as the marker map's key string, plus a field
 * referencing that type.
 */
package com.teltario.rog.librogaccore.ui.intent;

public final class ControllerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.intent.ControllerViewModel";

  @SuppressWarnings("unused")
  static ControllerViewModel keepFieldType;
}
