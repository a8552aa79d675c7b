package com.teltario.rog.librogaccore.ui.remote.intent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Module that binds {@link SystemConfigViewModel} into the map of
 * {@link androidx.lifecycle.ViewModel}.
 */
public final class SystemConfigViewModel_HiltModules {
  /**
   * Private constructor; this class only groups the nested modules.
   */
  private SystemConfigViewModel_HiltModules() {
  }

  /**
   * Module that provides a key for {@link SystemConfigViewModel}.
   */
  @dagger.Module
  public static final class KeyModule {
    /**
     * Private constructor; only the static provide method is used.
     */
    private KeyModule() {
    }

    /**
     * The class key must match the key in the binds module for the same view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SystemConfigViewModel.class)
    public static boolean provide() {
      // Note that the value returned here does not matter, since only the keys of the map are
      // used. Here we return Boolean because Dagger does not allow for null values in @Provides
      // methods that are used in maps.
      return true;
    }
  }

  /**
   * Binds the concrete view model into the ViewModel map under the same class key.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No instance is created here; the view model's factory supplies it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SystemConfigViewModel.class)
    public abstract ViewModel binds(SystemConfigViewModel viewModel);
  }
}
