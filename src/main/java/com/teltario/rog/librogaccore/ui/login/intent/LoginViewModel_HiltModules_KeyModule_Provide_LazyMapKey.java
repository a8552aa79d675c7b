/*
 * Keeps LoginViewModel's full class name as the marker map's key string, plus a field referencing
 * that type.
 */
package com.teltario.rog.librogaccore.ui.login.intent;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.login.intent.LoginViewModel";

  @SuppressWarnings("unused")
  static LoginViewModel keepFieldType;
}
