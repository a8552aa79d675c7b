package com.teltario.rog.libroguicore.ui.internal.feedback;

public final class FeedbackHubBottomViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a typed reference to the key class.
  static FeedbackHubBottomViewModel keepFieldType;

  /**
   * Must stay identical to the view model's fully qualified class name, or the key lookup misses.
   */
  public static String lazyClassKeyName = "com.teltario.rog.libroguicore.ui.internal.feedback.FeedbackHubBottomViewModel";
}
