/*
 * Supplies the DataStore<Preferences> to Dagger. get fetches the application Context from its
 * provider and passes it to UserPreferencesModule.Companion.provideUserDataStorePreferences. The
 * static method runs the result through Preconditions.checkNotNullFromProvides, which throws on
 * null. This factory keeps no instance itself, so every get calls the module again.
 */
package com.teltario.rog.librogaccore.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UserPreferencesModule_Companion_ProvideUserDataStorePreferencesFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> applicationContextProvider;

  private UserPreferencesModule_Companion_ProvideUserDataStorePreferencesFactory(
      Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideUserDataStorePreferences(applicationContextProvider.get());
  }

  public static UserPreferencesModule_Companion_ProvideUserDataStorePreferencesFactory create(
      Provider<Context> applicationContextProvider) {
    return new UserPreferencesModule_Companion_ProvideUserDataStorePreferencesFactory(applicationContextProvider);
  }

  // Static, so code that already holds a Context can get the store with the same null check and no
  // provider.
  public static DataStore<Preferences> provideUserDataStorePreferences(
      Context applicationContext) {
    return Preconditions.checkNotNullFromProvides(UserPreferencesModule.Companion.provideUserDataStorePreferences(applicationContext));
  }
}
