/*
 * Declares two Dagger modules for CustomizeThemeViewModel. BindsModule maps its class key to the
 * injected instance typed as ViewModel, and KeyModule adds a true Boolean entry under the same
 * key.
 */
package com.teltario.rog.librogaccore.ui.settings.theme;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CustomizeThemeViewModel_HiltModules {
  private CustomizeThemeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CustomizeThemeViewModel.class)
    public abstract ViewModel binds(CustomizeThemeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CustomizeThemeViewModel.class)
    public static boolean provide() {
      // Only the key matters here, so the value is fixed.
      return true;
    }
  }
}
