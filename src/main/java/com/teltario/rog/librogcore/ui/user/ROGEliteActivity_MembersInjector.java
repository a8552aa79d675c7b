/*
 * Sets the rogApi field of a ROGEliteActivity. injectMembers gets a RogApi from the Provider held
 * since construction and passes it to the static injectRogApi, which only assigns the field.
 */
package com.teltario.rog.librogcore.ui.user;

import com.teltario.rog.librogapi.RogApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ROGEliteActivity_MembersInjector implements MembersInjector<ROGEliteActivity> {
  private final Provider<RogApi> rogApiProvider;

  public ROGEliteActivity_MembersInjector(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  public static MembersInjector<ROGEliteActivity> create(Provider<RogApi> rogApiProvider) {
    return new ROGEliteActivity_MembersInjector(rogApiProvider);
  }

  @Override
  public void injectMembers(ROGEliteActivity instance) {
    // A new get() on each injection, so the provider's scope decides whether activities share a
    // RogApi.
    injectRogApi(instance, rogApiProvider.get());
  }

  public static void injectRogApi(ROGEliteActivity instance, RogApi rogApi) {
    instance.rogApi = rogApi;
  }
}
