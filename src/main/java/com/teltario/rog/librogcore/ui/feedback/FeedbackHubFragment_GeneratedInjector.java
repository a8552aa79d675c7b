/*
 * Lets a Dagger component fill a FeedbackHubFragment's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.feedback;

public interface FeedbackHubFragment_GeneratedInjector {
  void injectFeedbackHubFragment(FeedbackHubFragment feedbackHubFragment);
}
