/*
 * Supplies UserPreferencesRepo instances to Dagger. get pulls a DataStore<Preferences> from the
 * held provider and hands it to newInstance, which calls the constructor. create wraps a provider,
 * and newInstance builds a repo directly from a DataStore the caller already has.
 */
package com.teltario.rog.librogaccore.datastore;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UserPreferencesRepo_Factory implements Factory<UserPreferencesRepo> {
  private final Provider<DataStore<Preferences>> userDataStorePreferencesProvider;

  private UserPreferencesRepo_Factory(
      Provider<DataStore<Preferences>> userDataStorePreferencesProvider) {
    this.userDataStorePreferencesProvider = userDataStorePreferencesProvider;
  }

  @Override
  public UserPreferencesRepo get() {
    // The provider is asked again on every call, so whether repos share one DataStore depends on
    // that provider.
    return newInstance(userDataStorePreferencesProvider.get());
  }

  public static UserPreferencesRepo_Factory create(
      Provider<DataStore<Preferences>> userDataStorePreferencesProvider) {
    return new UserPreferencesRepo_Factory(userDataStorePreferencesProvider);
  }

  public static UserPreferencesRepo newInstance(
      DataStore<Preferences> userDataStorePreferences) {
    return new UserPreferencesRepo(userDataStorePreferences);
  }
}
