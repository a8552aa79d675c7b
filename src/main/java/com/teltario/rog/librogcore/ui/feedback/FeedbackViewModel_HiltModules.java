/*
 * Registers FeedbackViewModel with Hilt. BindsModule adds the view model to a ViewModel map under
 * its fully qualified class name, and KeyModule contributes that same name to a string set.
 */
package com.teltario.rog.librogcore.ui.feedback;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FeedbackViewModel_HiltModules {
  private FeedbackViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel")
    public abstract ViewModel binds(FeedbackViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.teltario.rog.librogcore.ui.feedback.FeedbackViewModel";
    }
  }
}
