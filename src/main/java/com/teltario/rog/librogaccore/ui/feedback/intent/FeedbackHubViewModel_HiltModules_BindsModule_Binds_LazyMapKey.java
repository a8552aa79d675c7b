/*
 * Gives FeedbackHubViewModel's BindsModule map key as a class name string; keepFieldType
 * references the type.
 */
package com.teltario.rog.librogaccore.ui.feedback.intent;

public final class FeedbackHubViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FeedbackHubViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltario.rog.librogaccore.ui.feedback.intent.FeedbackHubViewModel";
}
