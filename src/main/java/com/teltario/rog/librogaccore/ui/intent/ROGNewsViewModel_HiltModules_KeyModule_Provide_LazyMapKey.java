/*
 * Keeps ROGNewsViewModel's full class name as the marker map's key string, plus a field
 * referencing that type.
 */
package com.teltario.rog.librogaccore.ui.intent;

public final class ROGNewsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.intent.ROGNewsViewModel";

  @SuppressWarnings("unused")
  static ROGNewsViewModel keepFieldType;
}
