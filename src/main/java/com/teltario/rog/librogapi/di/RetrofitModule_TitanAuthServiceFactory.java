/*
 * Supplies a TitanAuthInterface to Dagger: create wraps a Retrofit provider, and each get call
 * pulls a Retrofit from it and passes it to RetrofitModule.INSTANCE.titanAuthService. The static
 * titanAuthService method can also be called with a Retrofit directly, skipping the provider.
 */
package com.teltario.rog.librogapi.di;

import com.teltario.rog.librogapi.api.token.TitanAuthInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RetrofitModule_TitanAuthServiceFactory implements Factory<TitanAuthInterface> {
  private final Provider<Retrofit> retrofitProvider;

  private RetrofitModule_TitanAuthServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TitanAuthInterface get() {
    return titanAuthService(retrofitProvider.get());
  }

  public static RetrofitModule_TitanAuthServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_TitanAuthServiceFactory(retrofitProvider);
  }

  public static TitanAuthInterface titanAuthService(Retrofit retrofit) {
    // A null result from the module method fails here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.titanAuthService(retrofit));
  }
}
