/*
 * Supplies an AccountApiInterface to Dagger: create wraps a Retrofit provider, and each get call
 * pulls a Retrofit from it and passes it to RetrofitModule.INSTANCE.wwAccountService. The static
 * wwAccountService method can also be called with a Retrofit directly, skipping the provider.
 */
package com.teltario.rog.librogapi.di;

import com.teltario.rog.librogapi.api.account.AccountApiInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RetrofitModule_WwAccountServiceFactory implements Factory<AccountApiInterface> {
  private final Provider<Retrofit> retrofitProvider;

  private RetrofitModule_WwAccountServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AccountApiInterface get() {
    return wwAccountService(retrofitProvider.get());
  }

  public static RetrofitModule_WwAccountServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_WwAccountServiceFactory(retrofitProvider);
  }

  public static AccountApiInterface wwAccountService(Retrofit retrofit) {
    // A null result from the module method fails here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.wwAccountService(retrofit));
  }
}
