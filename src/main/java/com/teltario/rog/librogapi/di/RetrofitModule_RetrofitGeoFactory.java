/*
 * Supplies a Retrofit by calling RetrofitModule.INSTANCE.retrofitGeo with a client and a Moshi
 * taken from providers. create wraps the providers without resolving them, so both inputs are
 * fetched only when get runs, and fetched again on each later call.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitGeoFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitGeoFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved before Moshi, and the module is called once per get.
    return retrofitGeo(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitGeoFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitGeoFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitGeo(OkHttpClient client, Moshi moshi) {
    // Throws if the module returns null, so callers never receive a null Retrofit from here.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitGeo(client, moshi));
  }
}
