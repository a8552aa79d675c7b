/*
 * Builds CustomizeThemeViewModel instances for Dagger from a single UserPreferences provider.
 * create wraps the provider, and get asks it for a value on each call and hands that value to
 * newInstance, which runs the constructor.
 */
package com.teltario.rog.librogaccore.ui.settings.theme;

import com.teltario.rog.librogaccore.datastore.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CustomizeThemeViewModel_Factory implements Factory<CustomizeThemeViewModel> {
  private final Provider<UserPreferences> userPrefProvider;

  private CustomizeThemeViewModel_Factory(Provider<UserPreferences> userPrefProvider) {
    this.userPrefProvider = userPrefProvider;
  }

  @Override
  public CustomizeThemeViewModel get() {
    return newInstance(userPrefProvider.get());
  }

  public static CustomizeThemeViewModel_Factory create(
      Provider<UserPreferences> userPrefProvider) {
    return new CustomizeThemeViewModel_Factory(userPrefProvider);
  }

  /**
   * Static, so a caller that already holds UserPreferences can skip the provider.
   */
  public static CustomizeThemeViewModel newInstance(UserPreferences userPreferences) {
    return new CustomizeThemeViewModel(userPreferences);
  }
}
