/*
 * Hilt entry point in the fragment component; injectFeedbackHubDialog fills a FeedbackHubDialog's
 * injected members from that component.
 */
package com.teltario.rog.librogaccore.ui.feedback;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface FeedbackHubDialog_GeneratedInjector {
  void injectFeedbackHubDialog(FeedbackHubDialog feedbackHubDialog);
}
