/*
 * Sets the rogApi field of a ROGUserCenterActivity. create() wraps a Provider of RogApi, and each
 * injectMembers call takes one value from it and hands it to the static injectRogApi, which
 * assigns it to the activity.
 */
package com.teltario.rog.librogcore.ui.user;

import com.teltario.rog.librogapi.RogApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ROGUserCenterActivity_MembersInjector implements MembersInjector<ROGUserCenterActivity> {
  private final Provider<RogApi> rogApiProvider;

  public ROGUserCenterActivity_MembersInjector(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  public static MembersInjector<ROGUserCenterActivity> create(Provider<RogApi> rogApiProvider) {
    return new ROGUserCenterActivity_MembersInjector(rogApiProvider);
  }

  @Override
  public void injectMembers(ROGUserCenterActivity instance) {
    injectRogApi(instance, rogApiProvider.get());
  }

  /**
   * The field is written directly, so it must not be private in the activity; any earlier value is
   * overwritten.
   */
  public static void injectRogApi(ROGUserCenterActivity instance, RogApi rogApi) {
    instance.rogApi = rogApi;
  }
}
