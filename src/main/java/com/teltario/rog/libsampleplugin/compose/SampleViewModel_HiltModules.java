/*
 * Registers SampleViewModel with Dagger in two matching places: a map of ViewModels keyed by its
 * class name, and a set of those key strings.
 */
package com.teltario.rog.libsampleplugin.compose;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SampleViewModel_HiltModules {
  private SampleViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.teltario.rog.libsampleplugin.compose.SampleViewModel")
    public abstract ViewModel binds(SampleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This is the same string as the StringKey on binds, so this set entry names that map entry.
      return "com.teltario.rog.libsampleplugin.compose.SampleViewModel";
    }
  }
}
