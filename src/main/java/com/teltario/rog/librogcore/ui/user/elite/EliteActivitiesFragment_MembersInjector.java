/*
 * Fills the rogApi field of an EliteActivitiesFragment. The Provider passed to create() or the
 * constructor is kept, and injectMembers pulls one RogApi from it for each fragment, then hands it
 * to the static injectRogApi.
 */
package com.teltario.rog.librogcore.ui.user.elite;

import com.teltario.rog.librogapi.RogApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EliteActivitiesFragment_MembersInjector implements MembersInjector<EliteActivitiesFragment> {
  private final Provider<RogApi> rogApiProvider;

  public EliteActivitiesFragment_MembersInjector(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  public static MembersInjector<EliteActivitiesFragment> create(Provider<RogApi> rogApiProvider) {
    return new EliteActivitiesFragment_MembersInjector(rogApiProvider);
  }

  @Override
  public void injectMembers(EliteActivitiesFragment instance) {
    injectRogApi(instance, rogApiProvider.get());
  }

  /**
   * Assigns the field directly, so calling this again replaces the fragment's current RogApi.
   */
  public static void injectRogApi(EliteActivitiesFragment instance, RogApi rogApi) {
    instance.rogApi = rogApi;
  }
}
