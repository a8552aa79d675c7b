/*
 * Hooks FeedbackHubViewModel into Hilt's view-model lookup with two nested modules sharing its
 * class key. BindsModule, in the activity-retained component, maps that key to the view model as a
 * ViewModel. KeyModule, in the singleton component, adds the key to the key set with a constant
 * true value. The outer class is a holder with a private constructor.
 */
package com.teltario.rog.librogaccore.ui.feedback.intent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class FeedbackHubViewModel_HiltModules {
  private FeedbackHubViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FeedbackHubViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FeedbackHubViewModel vm);
  }

  @Module
  @InstallIn(SingletonComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FeedbackHubViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
