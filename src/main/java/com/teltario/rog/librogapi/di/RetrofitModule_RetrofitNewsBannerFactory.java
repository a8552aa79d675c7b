/*
 * Builds a Retrofit via RetrofitModule.INSTANCE.retrofitNewsBanner from an OkHttpClient and a
 * Moshi. Each comes from its own provider stored by create and is read during get. The static
 * method offers the same build and null check for callers with objects in hand.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitNewsBannerFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitNewsBannerFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The factory caches nothing: each call pulls both dependencies and invokes the module again.
    return retrofitNewsBanner(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitNewsBannerFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitNewsBannerFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitNewsBanner(OkHttpClient client, Moshi moshi) {
    // checkNotNullFromProvides converts a null module result into an exception.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitNewsBanner(client, moshi));
  }
}
