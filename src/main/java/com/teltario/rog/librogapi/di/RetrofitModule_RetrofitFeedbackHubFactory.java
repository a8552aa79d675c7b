/*
 * Delivers the Retrofit that RetrofitModule.INSTANCE.retrofitFeedbackHub builds from an
 * OkHttpClient and a Moshi. The factory holds just the two providers passed to create. get
 * resolves them each time and routes through the static method, which a caller may also invoke
 * directly.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitFeedbackHubFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitFeedbackHubFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Nothing is kept between calls, so each get resolves both inputs and calls the module anew.
    return retrofitFeedbackHub(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitFeedbackHubFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitFeedbackHubFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitFeedbackHub(OkHttpClient client, Moshi moshi) {
    // A null return from the module is rejected with an exception.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitFeedbackHub(client, moshi));
  }
}
