/*
 * Declares two Dagger modules for SettingsViewModel. BindsModule maps its class key to the
 * injected instance typed as ViewModel, and KeyModule adds a true Boolean entry under the same
 * key.
 */
package com.teltario.rog.librogaccore.ui.settings.intent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SettingsViewModel.class)
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SettingsViewModel.class)
    public static boolean provide() {
      // Only the key's presence carries meaning, so the value is constant.
      return true;
    }
  }
}
