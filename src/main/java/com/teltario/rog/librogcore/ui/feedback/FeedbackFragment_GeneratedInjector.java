/*
 * Lets a Dagger component fill a FeedbackFragment's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.feedback;

public interface FeedbackFragment_GeneratedInjector {
  void injectFeedbackFragment(FeedbackFragment feedbackFragment);
}
