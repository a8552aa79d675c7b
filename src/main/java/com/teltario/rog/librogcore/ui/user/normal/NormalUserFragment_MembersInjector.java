/*
 * Fills a NormalUserFragment's rogApi field from a Provider: the constructor or create stores the
 * provider, and injectMembers takes one value from it per call and hands it to injectRogApi, which
 * writes the field directly.
 */
package com.teltario.rog.librogcore.ui.user.normal;

import com.teltario.rog.librogapi.RogApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NormalUserFragment_MembersInjector implements MembersInjector<NormalUserFragment> {
  private final Provider<RogApi> rogApiProvider;

  public NormalUserFragment_MembersInjector(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  public static MembersInjector<NormalUserFragment> create(Provider<RogApi> rogApiProvider) {
    return new NormalUserFragment_MembersInjector(rogApiProvider);
  }

  @Override
  public void injectMembers(NormalUserFragment instance) {
    // get() is called on every injection, so whether fragments share one instance depends on how
    // the provider scopes it.
    injectRogApi(instance, rogApiProvider.get());
  }

  public static void injectRogApi(NormalUserFragment instance, RogApi rogApi) {
    instance.rogApi = rogApi;
  }
}
