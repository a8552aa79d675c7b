/*
 * Sets the rogApi field of an EliteRewardFragment. injectMembers reads a RogApi from the stored
 * Provider and passes it to the static injectRogApi, which can also be called with an existing
 * instance.
 */
package com.teltario.rog.librogcore.ui.user.elite;

import com.teltario.rog.librogapi.RogApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EliteRewardFragment_MembersInjector implements MembersInjector<EliteRewardFragment> {
  private final Provider<RogApi> rogApiProvider;

  public EliteRewardFragment_MembersInjector(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  public static MembersInjector<EliteRewardFragment> create(Provider<RogApi> rogApiProvider) {
    return new EliteRewardFragment_MembersInjector(rogApiProvider);
  }

  @Override
  public void injectMembers(EliteRewardFragment instance) {
    // The provider is consulted on each injection; sharing depends on its scope.
    injectRogApi(instance, rogApiProvider.get());
  }

  public static void injectRogApi(EliteRewardFragment instance, RogApi rogApi) {
    instance.rogApi = rogApi;
  }
}
