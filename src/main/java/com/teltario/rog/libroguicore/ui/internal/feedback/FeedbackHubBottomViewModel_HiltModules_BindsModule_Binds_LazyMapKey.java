package com.teltario.rog.libroguicore.ui.internal.feedback;

public final class FeedbackHubBottomViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a typed reference to the key class.
  static FeedbackHubBottomViewModel keepFieldType;

  /**
   * Key is matched by this class name string, so it must equal the view model's fully qualified
   * name.
   */
  public static String lazyClassKeyName = "com.teltario.rog.libroguicore.ui.internal.feedback.FeedbackHubBottomViewModel";
}
