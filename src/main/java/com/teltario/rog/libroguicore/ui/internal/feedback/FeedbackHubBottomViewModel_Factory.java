/*
 * Builds FeedbackHubBottomViewModel for Dagger; create returns one shared factory, while each get
 * or newInstance call makes a new view model that needs no dependencies.
 */
package com.teltario.rog.libroguicore.ui.internal.feedback;

import dagger.internal.Factory;

public final class FeedbackHubBottomViewModel_Factory implements Factory<FeedbackHubBottomViewModel> {
  @Override
  public FeedbackHubBottomViewModel get() {
    return newInstance();
  }

  public static FeedbackHubBottomViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FeedbackHubBottomViewModel newInstance() {
    return new FeedbackHubBottomViewModel();
  }

  /**
   * The holder class delays building the shared factory until create first touches it.
   */
  private static final class InstanceHolder {
    static final FeedbackHubBottomViewModel_Factory INSTANCE = new FeedbackHubBottomViewModel_Factory();
  }
}
