/*
 * Keeps ROGNewsViewModel's full class name as the map key string, plus a field referencing that
 * type.
 */
package com.teltario.rog.librogaccore.ui.intent;

public final class ROGNewsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.intent.ROGNewsViewModel";

  @SuppressWarnings("unused")
  static ROGNewsViewModel keepFieldType;
}
