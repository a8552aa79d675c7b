/*
 * Registers FeedbackHubBottomViewModel in Dagger map multibindings under a lazy class key:
 * BindsModule adds the view model to a ViewModel map, and KeyModule adds the value true to a
 * Boolean map under the same key.
 */
package com.teltario.rog.libroguicore.ui.internal.feedback;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FeedbackHubBottomViewModel_HiltModules {
  private FeedbackHubBottomViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds only; Dagger supplies the view model from its own binding, so this method has no body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(FeedbackHubBottomViewModel.class)
    public abstract ViewModel binds(FeedbackHubBottomViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FeedbackHubBottomViewModel.class)
    public static boolean provide() {
      // The constant carries no data; it exists so the key appears in the Boolean map.
      return true;
    }
  }
}
