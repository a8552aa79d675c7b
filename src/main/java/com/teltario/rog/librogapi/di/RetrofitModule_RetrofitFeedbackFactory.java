/*
 * Hands out a Retrofit from RetrofitModule.INSTANCE.retrofitFeedback, built from the OkHttpClient
 * and Moshi supplied by its two providers. create stores the providers, get resolves them and
 * delegates, and the static method performs the same delegation plus null check for callers that
 * already have both objects.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_RetrofitFeedbackFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Moshi> moshiProvider;

  private RetrofitModule_RetrofitFeedbackFactory(Provider<OkHttpClient> clientProvider,
      Provider<Moshi> moshiProvider) {
    this.clientProvider = clientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Each invocation resolves both providers again, so repeated calls reach the module
    // repeatedly.
    return retrofitFeedback(clientProvider.get(), moshiProvider.get());
  }

  public static RetrofitModule_RetrofitFeedbackFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Moshi> moshiProvider) {
    return new RetrofitModule_RetrofitFeedbackFactory(clientProvider, moshiProvider);
  }

  public static Retrofit retrofitFeedback(OkHttpClient client, Moshi moshi) {
    // An exception replaces any null the module might return.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.retrofitFeedback(client, moshi));
  }
}
