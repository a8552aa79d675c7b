/*
 * Yields the Retrofit built by RetrofitModule.INSTANCE.retrofitEliteToken from a client and a
 * Moshi. The factory keeps only the two providers handed to create and reads them on every get, so
 * the lifetime of the objects it passes in is set by those providers, not by this class.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitEliteTokenFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitEliteTokenFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // No memoization happens here. Each call fetches fresh values from both providers and rebuilds
    // through the module.
    return retrofitEliteToken(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitEliteTokenFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitEliteTokenFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitEliteToken(OkHttpClient client, Moshi moshi) {
    // Null from the module surfaces as an exception, not as a null Retrofit.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitEliteToken(client, moshi));
  }
}
