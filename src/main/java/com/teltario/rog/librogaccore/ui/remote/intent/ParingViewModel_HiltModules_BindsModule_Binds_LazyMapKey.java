package com.teltario.rog.librogaccore.ui.remote.intent;

/**
 * Pairs the fully qualified name of ParingViewModel as a string with a static field typed as that
 * class.
 */
public final class ParingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.remote.intent.ParingViewModel";
  static ParingViewModel keepFieldType;
}
