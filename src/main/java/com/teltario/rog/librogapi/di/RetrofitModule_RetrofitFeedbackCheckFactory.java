/*
 * Creates the Retrofit that RetrofitModule.INSTANCE.retrofitFeedbackCheck builds from an
 * OkHttpClient and a Moshi. Both arrive through providers stored by create and are read only when
 * get is called. A caller holding the objects already can skip the factory and use the static
 * method.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitFeedbackCheckFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitFeedbackCheckFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched before Moshi on each call, and this class keeps no result between
    // calls.
    return retrofitFeedbackCheck(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitFeedbackCheckFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitFeedbackCheckFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitFeedbackCheck(OkHttpClient client, Moshi moshi) {
    // The module's result must be non-null, or checkNotNullFromProvides throws.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitFeedbackCheck(client, moshi));
  }
}
