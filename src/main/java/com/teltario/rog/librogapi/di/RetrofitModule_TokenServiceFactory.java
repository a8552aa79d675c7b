/*
 * Supplies a TokenApiInterface to Dagger: create wraps a Retrofit provider, and each get call
 * pulls a Retrofit from it and passes it to RetrofitModule.INSTANCE.tokenService. The static
 * tokenService method accepts a Retrofit directly for callers without a provider.
 */
package com.teltario.rog.librogapi.di;

import com.teltario.rog.librogapi.api.token.TokenApiInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RetrofitModule_TokenServiceFactory implements Factory<TokenApiInterface> {
  private final Provider<Retrofit> retrofitProvider;

  private RetrofitModule_TokenServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TokenApiInterface get() {
    return tokenService(retrofitProvider.get());
  }

  public static RetrofitModule_TokenServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_TokenServiceFactory(retrofitProvider);
  }

  public static TokenApiInterface tokenService(Retrofit retrofit) {
    // A null result from the module method fails here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.tokenService(retrofit));
  }
}
