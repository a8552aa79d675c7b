/*
 * Registers ErrorViewModel with Hilt's view-model lookup through two nested modules keyed by the
 * same class. BindsModule, in the activity-retained component, maps that key to the view model as
 * a ViewModel. KeyModule, in the singleton component, adds the key to the key set. The outer class
 * only groups them, hence its private constructor.
 */
package com.teltario.rog.librogaccore.ui.error.intent;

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
public final class ErrorViewModel_HiltModules {
  private ErrorViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds no building logic of its own; the instance passed in comes from ErrorViewModel's
     * injection binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ErrorViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ErrorViewModel vm);
  }

  @Module
  @InstallIn(SingletonComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ErrorViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
