package com.teltario.rog.librogaccore.ui.remote.intent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Module that binds {@link AppConfigViewModel} into the map of
 * {@link androidx.lifecycle.ViewModel}.
 */
public final class AppConfigViewModel_HiltModules {
  /**
   * Private constructor; this class only groups the two nested modules.
   */
  private AppConfigViewModel_HiltModules() {
  }

  /**
   * Module that provides a key for {@link AppConfigViewModel}.
   */
  @dagger.Module
  public static final class KeyModule {
    /**
     * Private constructor; only the static provide method is used.
     */
    private KeyModule() {
    }

    /**
     * The map key is the view model's class; the key module and binds module must name the same
     * class or the two maps fall out of step.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AppConfigViewModel.class)
    public static boolean provide() {
      // Note that the value returned here does not matter, since only the keys of the map are
      // used. Here we return Boolean because Dagger does not allow for null values in @Provides
      // methods that are used in maps.
      return true;
    }
  }

  /**
   * Binds the concrete view model into the ViewModel map under the same class key as the key
   * module.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * A binds method adds no instance of its own; the value comes from the view model's factory.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AppConfigViewModel.class)
    public abstract ViewModel binds(AppConfigViewModel viewModel);
  }
}
