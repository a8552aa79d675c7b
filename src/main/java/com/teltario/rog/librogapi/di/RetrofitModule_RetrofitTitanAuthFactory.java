/*
 * Produces a Retrofit using RetrofitModule.INSTANCE.retrofitTitanAuth, fed by an OkHttpClient and
 * a Moshi from two stored providers. create only records the providers. Resolution and the module
 * call both happen inside get, or inside the static method when a caller supplies the objects
 * itself.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitTitanAuthFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitTitanAuthFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // No result is memoized; every get repeats both provider lookups and the module call.
    return retrofitTitanAuth(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitTitanAuthFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitTitanAuthFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitTitanAuth(OkHttpClient client, Moshi moshi) {
    // checkNotNullFromProvides guarantees a non-null Retrofit or throws.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitTitanAuth(client, moshi));
  }
}
