/*
 * Turns an OkHttpClient and a Moshi into a Retrofit by delegating to
 * RetrofitModule.INSTANCE.retrofitElite. The instance path stores providers through create and
 * resolves them in get. The static path takes ready objects, and both paths end in the same null
 * check.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitEliteFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitEliteFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The order is client first, then Moshi. Every call re-resolves both and calls the module
    // again.
    return retrofitElite(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitEliteFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitEliteFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitElite(OkHttpClient client, Moshi moshi) {
    // checkNotNullFromProvides rejects a null result with an exception.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitElite(client, moshi));
  }
}
