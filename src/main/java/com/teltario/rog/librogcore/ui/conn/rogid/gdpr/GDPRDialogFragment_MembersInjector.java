/*
 * Fills the rogApi field of a GDPRDialogFragment. injectMembers asks the stored Provider for a
 * RogApi and hands it to the static injectRogApi, which can also be called with an instance
 * already in hand.
 */
package com.teltario.rog.librogcore.ui.conn.rogid.gdpr;

import com.teltario.rog.librogapi.RogApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GDPRDialogFragment_MembersInjector implements MembersInjector<GDPRDialogFragment> {
  private final Provider<RogApi> rogApiProvider;

  public GDPRDialogFragment_MembersInjector(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  public static MembersInjector<GDPRDialogFragment> create(Provider<RogApi> rogApiProvider) {
    return new GDPRDialogFragment_MembersInjector(rogApiProvider);
  }

  @Override
  public void injectMembers(GDPRDialogFragment instance) {
    // The provider is asked on every call, so whether fragments share one RogApi depends on how
    // that provider is scoped.
    injectRogApi(instance, rogApiProvider.get());
  }

  public static void injectRogApi(GDPRDialogFragment instance, RogApi rogApi) {
    instance.rogApi = rogApi;
  }
}
