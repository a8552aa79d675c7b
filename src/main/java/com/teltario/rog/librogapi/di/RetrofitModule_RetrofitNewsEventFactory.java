/*
 * Gives out the Retrofit made by RetrofitModule.INSTANCE.retrofitNewsEvent from a client and a
 * Moshi. The two providers are set once through create and queried on every get, so whether
 * clients or Moshi objects are shared is decided by those providers.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitNewsEventFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitNewsEventFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The client is obtained first, then Moshi, and both are obtained fresh on each call.
    return retrofitNewsEvent(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitNewsEventFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitNewsEventFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitNewsEvent(OkHttpClient client, Moshi moshi) {
    // If the module returns null, this line throws rather than returning it.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitNewsEvent(client, moshi));
  }
}
