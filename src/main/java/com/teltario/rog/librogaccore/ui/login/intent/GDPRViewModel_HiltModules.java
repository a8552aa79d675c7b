/*
 * Registers GDPRViewModel in two maps keyed by its class, through two modules with private
 * constructors.
 */
package com.teltario.rog.librogaccore.ui.login.intent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GDPRViewModel_HiltModules {
  private GDPRViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GDPRViewModel.class)
    public static boolean provide() {
      // The value true only marks that the key is present in the map.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GDPRViewModel.class)
    public abstract ViewModel binds(GDPRViewModel vm);
  }
}
